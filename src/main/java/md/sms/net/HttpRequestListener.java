/*
 * Callback contract for network work: action receives one of four event codes, EVENT_BASE plus 1
 * to 4, and an optional payload.
 */
package md.sms.net;

public interface HttpRequestListener {
    static final int EVENT_BASE = 0x100;
    static final int EVENT_NOT_NETWORD = EVENT_BASE + 1;
    static final int EVENT_NETWORD_ERROR = EVENT_BASE + 2;
    static final int EVENT_GET_DATA_ERROR = EVENT_BASE + 3;
    static final int EVENT_GET_DATA_SUCCESS = EVENT_BASE + 4;

    public void action(int event, Object object);
}
