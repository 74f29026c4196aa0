package cn.m4399.operate.control.accountcenter;

/** Told when a complaint or feedback page reports a successful commit. */
public interface OnCommitListener {
    void onCommitSuccess();
}
