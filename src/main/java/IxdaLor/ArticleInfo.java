package IxdaLor;

import org.json.JSONObject;

/**
 * A feed article as lists and reports read it.
 */
public interface ArticleInfo {
    String getGuid();

    String getTitle();

    String getSummary();

    String getAuthor();

    String getSource();

    String getUrl();

    String getImageUrl();

    String getCategory();

    String getTag();

    Object getExtra();

    int getPosition();

    boolean isVisible();

    boolean isCached();

    JSONObject getJson();
}
