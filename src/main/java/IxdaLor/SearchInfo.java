package IxdaLor;

/**
 * One option of the video filter row: its name is sent back as the "filter" of the list request.
 */
public class SearchInfo {
    public String name;

    public SearchInfo(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
