package IxdaLor;

import com.tencent.mtt.weapp.export.server.bean.SavedFileInfoBean;

/**
 * 已保存文件列表结果
 */
public interface FileListCallback {

    void onResult(SavedFileInfoBean[] files);
}
