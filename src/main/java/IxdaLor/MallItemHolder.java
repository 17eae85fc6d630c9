package IxdaLor;

import android.view.View;

public class MallItemHolder extends MixFlowHolder {

    public MallItemHolder(View itemView) {
        super(itemView);
    }
}
