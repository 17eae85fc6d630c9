package IxdaLor;

public interface BooleanCallback {
    void call(boolean b);
}
