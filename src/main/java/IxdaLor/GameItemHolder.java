package IxdaLor;

import android.view.View;

public class GameItemHolder extends MixFlowHolder {

    public GameItemHolder(View itemView) {
        super(itemView);
    }
}
