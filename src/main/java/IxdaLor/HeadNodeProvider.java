/*
 * Lazily creates and caches one shared HomeSection of type "head" for the home header.
 */
package IxdaLor;

// 首页头部节点
public class HeadNodeProvider {
    private static HomeSection head;
    public static HomeSection getHead() {
        if (head == null) {
            head = new HomeSection();
            head.type = "head";
        }
        return head;
    }
}
