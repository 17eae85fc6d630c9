package IxdaLor;

import android.view.View;

public class VideoItemHolder extends MixFlowHolder {

    public VideoItemHolder(View itemView) {
        super(itemView);
    }
}
