// Stand-in for EasyBLE's commons ThreadMode (not served here): the thread observer methods run on.
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** The thread the event arose on. */
    POSTING,
    /** The main thread. */
    MAIN
}
