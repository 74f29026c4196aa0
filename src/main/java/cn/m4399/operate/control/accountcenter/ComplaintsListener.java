package cn.m4399.operate.control.accountcenter;

/** Another name for {@link OnCommitListener}. */
public interface ComplaintsListener extends OnCommitListener {
}
