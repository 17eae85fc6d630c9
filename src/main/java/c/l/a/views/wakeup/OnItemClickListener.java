package c.l.a.views.wakeup;

public interface OnItemClickListener {
    void onItemClick(int position);
}
