package IxdaLor;

import android.view.View;

public class MovieItemHolder extends MixFlowHolder {

    public MovieItemHolder(View itemView) {
        super(itemView);
    }
}
