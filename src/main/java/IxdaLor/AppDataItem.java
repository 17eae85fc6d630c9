package IxdaLor;

import c.l.a.model.SuperApk;

import java.util.List;

/**
 * 应用页里的一组应用（分类、子区域）
 */
public class AppDataItem {
    public String key;
    public String name;
    public int viewType;
    public List<SuperApk> superApks;
    public boolean editEnable;
    public String iconUrl;
    public String rightShowText;
    public int minLines;
    public int maxLines;
    public int oneLineNum;
    public boolean useBigIcon;
}
