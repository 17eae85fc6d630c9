package IxdaLor;

import android.view.View;

public class NewsItemHolder extends MixFlowHolder {

    public NewsItemHolder(View itemView) {
        super(itemView);
    }
}
