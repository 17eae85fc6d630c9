/*
 * Lists search suggestions, passing each title with the current keyword and a highlight color to
 * HighlightedTextView, and forwards row taps to an optional listener. setData replaces the
 * suggestions, keyword and source together and redraws. Holders are built from one layout and
 * bound by position against the suggestions list.
 */
package IxdaLor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.views.customviews.HighlightedTextView;

import java.util.List;

public class SuggestAdapter extends RecyclerView.Adapter {
	
	private String keyword = "";
	private String searchFrom = "";
	public List<SuggestItem> suggestions;
	
	public interface OnSuggestClickListener {
		
		void onSuggestClick(SuggestItem suggestItem, android.view.View view, int position);
	}
	
	public OnSuggestClickListener listener;
	
	@Override
	public void onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
		bindSuggestItem((BaseViewHolder) holder, position);
	}
	
	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSuggestHolder(parent, viewType);
	}
	
	public void setData(List<SuggestItem> suggestions, String keyword, String fromm) {
		this.suggestions = suggestions;
		this.keyword = keyword;
		this.searchFrom = fromm;
		notifyDataSetChanged();
	}
	
	public BaseViewHolder createSuggestHolder(ViewGroup parent, int position) {
		android.view.View v =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.video_suggest_layout, parent, false);
		// searchFrom is read when the holder is created, so holders made before a later setData
		// keep the earlier source.
		return new SuggestViewHolder(v, searchFrom);
	}
	
	
	public void bindSuggestItem(BaseViewHolder baseViewHolder, final int position) {
		HighlightedTextView tv = (HighlightedTextView) baseViewHolder.getView(R.id.text);
		int textColor = baseViewHolder.itemView.getContext().getResources().getColor(R.color.color_7363FF);
		tv.setText(suggestions.get(position).title, keyword, textColor);
		// A new listener is attached on every bind, so a recycled row reports the position it was
		// last bound to.
		baseViewHolder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View view) {
				// With no listener set, taps are ignored.
				if (listener != null) {
					listener.onSuggestClick(suggestions.get(position), view, position);
				}
			}
		});
	}
	
	public void setOnSuggestClickListener(OnSuggestClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getItemCount() {
		// A null list shows zero rows, so the adapter is usable before setData.
		return suggestions == null ? 0 : suggestions.size();
	}
}
