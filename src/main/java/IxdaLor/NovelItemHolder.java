package IxdaLor;

import android.view.View;

public class NovelItemHolder extends MixFlowHolder {

    public NovelItemHolder(View itemView) {
        super(itemView);
    }
}
