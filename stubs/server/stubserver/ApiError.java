// Stand-in for the app's server (not the real one): a failed reply, sent as {ret, msg, msg_text, data:{}}.
package stubserver;

public class ApiError extends Exception {
    public final int ret;
    public final String msgText;

    public ApiError(int ret, String msg) {
        this(ret, msg, msg);
    }

    public ApiError(int ret, String msg, String msgText) {
        super(msg);
        this.ret = ret;
        this.msgText = msgText;
    }
}
