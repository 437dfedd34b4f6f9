/*
 * Manages one TCP control connection and one TCP data connection to a remote device. Each
 * connection is opened directly or, when a NAT mapping type is set, through a bound local port or
 * a socket handed over by a hole-punching listener. setNatMapping and setConnectResult set state
 * that ConnectCtrlPort and ConnectDataPort read, and the control connect's outcome in
 * m_p2p_connect_result also decides whether the data connect binds its local port. Control
 * messages are framed as a flag, a message ID and a length followed by parameter bytes, and are
 * sent and received under separate write and read locks. Data bytes pass through a 32 KB staging
 * buffer in read_data, and the Disconnect methods close sockets and clear the flags that the send
 * and receive methods check first.
 */
package velvitro.tw.com.auviss;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

class NetStream extends Thread implements NetStream_H{
    /**
     * Staging buffer for read_data: each socket read fills it from index 0, and m_b_index and
     * m_b_remains then track the unread slice between calls.
     */
    byte[] m_Buffer = new byte[32768];
    int m_data_port;
    int m_b_index;
    int m_b_remains;
    Socket m_ctrlSocket;
    Socket m_dataSocket;
    String m_ip_address;
    /**
     * Set true by OpenConnectSocket or at the end of ConnectCtrlPort on success, and cleared by
     * the connect and disconnect methods; the control send and receive methods refuse to run while
     * it is false.
     */
    boolean m_b_Connect_Ctrl;
    boolean m_b_Connect_Data;
    private MsgHead_Tag m_recvMsg = new MsgHead_Tag();
    /**
     * Field initializers run before the constructor body, so these three widths are measured from
     * m_recvMsg before the constructor sets it to null.
     */
    private int m_MsgHeadAck_len = Sizeof.sizeof(m_recvMsg.bAck);
    private int m_MsgHeadID_len = Sizeof.sizeof(m_recvMsg.wMsgID);
    private int m_MsgHeadLen_len = Sizeof.sizeof(m_recvMsg.wLength);
    int m_ctrl_port;
    /**
     * Loop guard for the connect retry and listener-wait loops; StopRetry and DisconnectCtrlPort
     * clear it from outside to end a pending connect early.
     */
    boolean m_connect_retry;
    /**
     * Outcome code of the last control connect: 1 or 2 after the direct attempt, 3 to 6 after the
     * two hole-punching attempts. Both connect methods read it, and the values 5 and 6 make the
     * next connect bind its local port.
     */
    int m_p2p_connect_result;
    int m_local_ctrl_port;
    int m_local_data_port;
    MsgHead_Tag m_recvMsgHead = new MsgHead_Tag();
    /**
     * NAT mapping type from setNatMapping: 0 makes both connect methods ignore the local port, 1
     * or below keeps the short timeouts, 2 asks for hole punching, and 3 or 4 also force binding.
     */
    int m_nat_mapping;
    
    final int SOCKET_ERROR=-1;

    private final int MIN_SOCKET_PORT = 0;
    private final int MAX_SOCKET_PORT = 65535;
    /**
     * Length of the frame header, the sum of the three widths; each control frame is this header
     * followed by wLength parameter bytes.
     */
    private int m_MsgHeadlen;

    NetStream()
    {
        m_recvMsg = null;
        m_MsgHeadlen = m_MsgHeadAck_len + m_MsgHeadID_len + m_MsgHeadLen_len;
        m_connect_retry = true;
        m_nat_mapping = 0;
    }

    /**
     * Returns a new Socket whether or not it connected. Connect failures are caught and swallowed,
     * so callers must test isConnected; the matching m_b_Connect flag is set only after connect
     * succeeds. The first branch, for a type with no local port and no binding, uses a fixed 1000
     * ms connect timeout and ignores timeout. The second branch uses timeout and, when is_bind is
     * set, first binds to the device's local IP and the stored local port.
     */
    @Override
    public Socket OpenConnectSocket(ConnectType type, boolean is_bind, int timeout)
    {
        Socket socket;
        // Operator precedence groups this as (CTRL with no local port, or DATA with no local port)
        // and not binding.
        if ((type.equals(ConnectType.CTRL) && m_local_ctrl_port == 0 || type.equals(ConnectType.DATA) && m_local_data_port == 0) && !is_bind) {
            socket = new Socket();
            if (type.equals(ConnectType.CTRL)) {
                try {
                    SocketAddress sockaddr = new InetSocketAddress(
                            InetAddress.getByName(this.m_ip_address), this.m_ctrl_port);
                    socket.connect(sockaddr, 1000);
                    m_b_Connect_Ctrl = true;
                    // A 1000 ms read timeout, so a blocking read on this socket fails with
                    // SocketTimeoutException instead of hanging.
                    socket.setSoTimeout(1000);
                    socket.setReuseAddress(true);
                    Log.i("NetStream", "create m_ctrlSocket SUCCESS  m_ip_address=" + m_ip_address);
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                }
            } else {
                try {
                    SocketAddress sockaddr = new InetSocketAddress(
                            InetAddress.getByName(this.m_ip_address), this.m_data_port);
                    socket.connect(sockaddr, 1000);
                    m_b_Connect_Data = true;
                    socket.setSoTimeout(1000);
                    socket.setReuseAddress(true);
                    // The data socket requests a 2097152-byte receive buffer; setReceiveBufferSize
                    // is only a hint to the platform.
                    socket.setReceiveBufferSize(2097152);
                    Log.i("NetStream", "create m_dataSocket SUCCESS  m_ip_address=" + m_ip_address);
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                }
            }
        } else {
            socket = new Socket();
            String local_ip_address = ActivityCommonAction.getLocalIpAddress();
            if (type.equals(ConnectType.CTRL)) {
                try {
                    // Binding fixes the source port to m_local_ctrl_port instead of letting the
                    // system choose one.
                    if (is_bind) {
                        SocketAddress localaddr = new InetSocketAddress(
                                InetAddress.getByName(local_ip_address),
                                m_local_ctrl_port);
                        socket.bind(localaddr);
                    }
                    SocketAddress sockaddr = new InetSocketAddress(
                            InetAddress.getByName(this.m_ip_address), this.m_ctrl_port);
                    socket.setReuseAddress(true);
                    socket.connect(sockaddr, timeout);
                    m_b_Connect_Ctrl = true;
                    socket.setSoTimeout(1000);
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (is_bind)
                    {
                        SocketAddress localaddr = new InetSocketAddress(
                                InetAddress.getByName(ActivityCommonAction.getLocalIpAddress()),
                                m_local_data_port);
                        socket.bind(localaddr);
                    }
                    SocketAddress sockaddr = new InetSocketAddress(
                            InetAddress.getByName(this.m_ip_address), this.m_data_port);
                    socket.setReuseAddress(true);
                    socket.connect(sockaddr, timeout);
                    m_b_Connect_Data = true;
                    socket.setSoTimeout(1000);
                    socket.setReceiveBufferSize(2097152);
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return socket;
    }
    /**
     * Returns 1 when the control socket ends up connected and SOCKET_ERROR (-1) otherwise, and
     * returns at once if it is already connected. One path is used for NAT types 3 and 4, a
     * previous result of 6, or a result of 5 with type 2: it waits for the hole-punching listener
     * to hand over a socket. Otherwise it retries OpenConnectSocket until connected, until retries
     * run out or until StopRetry is called.
     */
    @Override
    public long ConnectCtrlPort(String ip_addr, int port, int local_port) {
        int retry = 0;
        boolean is_bind = false;
        int connect_timeout_ms = 1000;
        final int NAT_MAPPING_NAT_P2P = 3;
        final int NAT_MAPPING_NAT = 4;
        boolean is_qr_connect = false;
        boolean need_hole_punching = false;

        if (this.m_ctrlSocket != null && this.m_ctrlSocket.isConnected()
                && this.m_b_Connect_Ctrl) {
            return 1L;
        }
        CTRL_SOCKET_WRITE_LOCK.lock();
        // Out-of-range ports fall back to 0 instead of reaching InetSocketAddress, which throws
        // for them.
        if (port >= MIN_SOCKET_PORT && port <= MAX_SOCKET_PORT) {
            this.m_ctrl_port = port;
        } else {
            this.m_ctrl_port = 0;
        }
        // A local port counts only when a NAT type is set; this marks a peer-to-peer connect, and
        // the NAT type and previous result then decide binding and hole punching. Example: type 2
        // with previous result 5 gives is_bind true and need_hole_punching true.
        if (local_port >= MIN_SOCKET_PORT && local_port <= MAX_SOCKET_PORT && m_nat_mapping != 0) {
            this.m_local_ctrl_port = local_port;
            if (m_p2p_connect_result == 5 || m_p2p_connect_result == 6) {
                is_bind = true;
            }
            if (m_nat_mapping == 2) {
                need_hole_punching = true;
            }
            if (m_nat_mapping == NAT_MAPPING_NAT_P2P || m_nat_mapping == NAT_MAPPING_NAT) {
                is_bind = true;
                need_hole_punching = true;
            }
            is_qr_connect = true;
        } else {
            this.m_local_ctrl_port = 0;
        }
        this.m_ip_address = ip_addr;
        this.m_b_Connect_Ctrl = false;
        this.m_connect_retry = true;

        // When the local port has to be bound, the socket comes from the hole punching listener instead.
        if (!is_bind) {
            // Direct first attempt, with a 3000 ms timeout for NAT types above 1; it records 2 on
            // success and 1 on failure.
            m_p2p_connect_result = 0;
            if (m_nat_mapping <= 1)
                m_ctrlSocket = OpenConnectSocket(ConnectType.CTRL, is_bind, 1000);
            else
                m_ctrlSocket = OpenConnectSocket(ConnectType.CTRL, is_bind, 3000);
            if (m_ctrlSocket != null && m_ctrlSocket.isConnected())
                m_p2p_connect_result = 2;
            else
                m_p2p_connect_result = 1;
        }
        // The write lock covers only the setup above, so a Send_Msg cannot write while
        // m_ctrlSocket is being replaced.
        CTRL_SOCKET_WRITE_LOCK.unlock();

        // Listener path: the socket comes from the StunClientP2P registered for this local port
        // rather than from a connect of this class's own.
        if (is_qr_connect && (m_nat_mapping == NAT_MAPPING_NAT_P2P
                || m_nat_mapping == NAT_MAPPING_NAT
                || m_p2p_connect_result == 6
                || (m_p2p_connect_result == 5
                        && m_nat_mapping == 2))) {
            // With one-second sleeps, 18 polls cap the wait at about 18 seconds.
            int listen_wait_cnt = 18;
            if (m_local_ctrl_port != 0) {
                m_connect_retry = true;
                this.m_b_Connect_Ctrl = false;
                StunClientP2P stun_client = StunClientP2PList.getStunClient(ConnectType.CTRL, m_local_ctrl_port);
                StunClientP2P.ListenThread listen_thread = null;
                if (stun_client != null) {
                    // An outbound connect from the hole-punch socket toward the remote control
                    // port; its outcome is ignored, and on success the socket is shut down and
                    // closed at once.
                    Socket holepunch_socket = stun_client.getHolePunchSocket(ConnectType.CTRL);
                    listen_thread = stun_client.getListenThread(ConnectType.CTRL);
                    if (holepunch_socket != null) {
                        try {
                            SocketAddress sockaddr = new InetSocketAddress(
                                    InetAddress.getByName(this.m_ip_address),
                                    this.m_ctrl_port);
                            holepunch_socket.connect(sockaddr, 1000);
                            holepunch_socket.shutdownInput();
                            holepunch_socket.shutdownOutput();
                            holepunch_socket.close();
                        } catch (SocketTimeoutException e) {
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stops when the listener has a socket, the listener thread dies, the 18 polls run
                // out or StopRetry clears m_connect_retry. If no socket arrives, m_ctrlSocket
                // keeps its earlier value, possibly null.
                while (stun_client != null && listen_thread != null
                        && m_connect_retry
                        && listen_thread.isAlive()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (stun_client.IsRecvStunDVRSocket(ConnectType.CTRL)) {
                        CTRL_SOCKET_WRITE_LOCK.lock();
                        // Swapped under the write lock so a concurrent Send_Msg never writes to a
                        // socket that is being replaced.
                        m_ctrlSocket = listen_thread.getClientSocket();
                        CTRL_SOCKET_WRITE_LOCK.unlock();
                        m_connect_retry = false;
                    }
                    --listen_wait_cnt;
                    if (listen_wait_cnt == 0) {
                        m_connect_retry = false;
                    }
                }
            }
        } else {
            // Retry budget: 60 attempts by default, 15 for a peer-to-peer connect with a NAT type
            // above 1, and 2 when hole punching is needed. Peer-to-peer attempts use 3000 ms
            // unless the NAT type is 1 or below.
            retry = 60;
            if (is_qr_connect) {
                connect_timeout_ms = 3000;
                if (need_hole_punching) {
                    retry = 2; // two attempts, the last one with the local port bound
                }else if(m_nat_mapping > 1){
                    retry = 15;
                }
                if(m_nat_mapping <= 1){
                    connect_timeout_ms = 1000;
                }
            }
            // Each pass reopens only if the current socket is unconnected, so m_ctrlSocket must be
            // non-null on entry. OpenConnectSocket sets m_b_Connect_Ctrl on success, which ends
            // the loop.
            while (!this.m_b_Connect_Ctrl && this.m_connect_retry) {
                if (!this.m_ctrlSocket.isConnected()) {
                    this.m_ctrlSocket = null;
                    this.m_ctrlSocket = OpenConnectSocket( ConnectType.CTRL, is_bind, connect_timeout_ms);
                    // Trace with retry 2: the first, unbound attempt records 4 on success or 3 on
                    // failure. After retry drops to 1, is_bind turns true and the second, bound
                    // attempt records 6 or 5. Success on the first attempt ends the loop before
                    // the second.
                    if (is_qr_connect
                            && need_hole_punching) {
                        if (m_ctrlSocket != null && m_ctrlSocket.isConnected()) {
                            if (retry == 2) {
                                m_p2p_connect_result = 4;
                            }
                            if (retry == 1) {
                                m_p2p_connect_result = 6;
                            }
                        } else {
                            if (retry == 2) {
                                m_p2p_connect_result = 3;
                            }
                            if (retry == 1) {
                                m_p2p_connect_result = 5;
                            }
                        }
                    }
                }
                try {
                    // 333 ms pause between attempts, so 60 failing attempts span about 20 seconds
                    // plus their connect timeouts.
                    Thread.sleep(333);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry--;
                if (is_qr_connect
                        && (retry == 1)
                        && need_hole_punching) {
                    is_bind = true;
                }
                if (retry == 0) {
                    this.m_connect_retry = false;
                }
            }
        }

        // Result check shared by both paths; an unconnected socket is dropped so later calls see
        // null.
        if (m_ctrlSocket == null)
            return SOCKET_ERROR;

        if (!m_ctrlSocket.isConnected()) {
            m_ctrlSocket = null;
            return SOCKET_ERROR;
        }

        // Set here too because the listener handover never goes through OpenConnectSocket.
        m_b_Connect_Ctrl = true;
        return 1L;
    }
    /**
     * 中斷連接控制線程
     */
    @Override
    public long DisconnectCtrlPort() {
        // Clearing m_connect_retry first ends a connect loop running in another thread. The flag
        // and socket are cleared under the write lock, so a Send_Msg in progress finishes before
        // shutdown. close sits in finally so it runs even when shutdown throws.
        if (this.m_ctrlSocket != null) {
            this.m_connect_retry = false;
            CTRL_SOCKET_WRITE_LOCK.lock();
            this.m_b_Connect_Ctrl = false;
            try {
                this.m_ctrlSocket.shutdownInput();
                this.m_ctrlSocket.shutdownOutput();
            } catch (IOException e) {
                Log.i("NetStream", "m_ctrlSocket close exception" + e.getMessage());
            } finally {
                try {
                    this.m_ctrlSocket.close();
                } catch (IOException e) {
                    Log.i("NetStream", "m_ctrlSocket close exception" + e.getMessage());
                }
            }
            this.m_ctrlSocket = null;
            CTRL_SOCKET_WRITE_LOCK.unlock();
        }
        // Returns 1 whether or not a socket existed.
        return 1L;
    }

    /**
     * Same two-path scheme as ConnectCtrlPort, for the data socket and under the data read lock.
     * It never writes m_p2p_connect_result, so binding follows the result the control connect
     * left. It detects the listener handover with getRemoteSocketInfo. In the retry path it uses
     * 15 attempts for any peer-to-peer connect that does not punch, and it never switches to a
     * bound second attempt. Returns 1 when connected and SOCKET_ERROR otherwise.
     */
    public long ConnectDataPort(String ip_addr, int port, int local_port) {
        int retry = 0;
        boolean is_bind = false;
        int connect_timeout_ms = 1000;
        final int NAT_MAPPING_NAT_P2P = 3;
        final int NAT_MAPPING_NAT = 4;
        boolean is_qr_connect = false;
        boolean need_hole_punching = false;

        if (this.m_dataSocket != null && this.m_dataSocket.isConnected()
                && this.m_b_Connect_Data) {
            return 1L;
        }
        // DisconnectDataPort takes the same lock, so a disconnect cannot clear the socket midway
        // through this setup.
        DATA_SOCKET_READ_LOCK.lock();
        if (port >= MIN_SOCKET_PORT && port <=  MAX_SOCKET_PORT) {
            this.m_data_port = port;
        } else {
            this.m_data_port = 0;
        }
        if (local_port >= MIN_SOCKET_PORT && local_port <=  MAX_SOCKET_PORT && m_nat_mapping != 0) {
            this.m_local_data_port = local_port;
            if (m_p2p_connect_result == 5 || m_p2p_connect_result == 6) {
                is_bind = true;
            }
            if (m_nat_mapping == 2) {
                need_hole_punching = true;
            }
            if (m_nat_mapping == NAT_MAPPING_NAT_P2P || m_nat_mapping == NAT_MAPPING_NAT) {
                is_bind = true;
                need_hole_punching = true;
            }
            is_qr_connect = true;
        } else {
            this.m_local_data_port = 0;
        }
        this.m_ip_address = ip_addr;
        this.m_b_Connect_Data = false;
        this.m_connect_retry = true;
        if (!is_bind) {
            // Unlike the control path, no result code is recorded for this direct attempt.
            this.m_dataSocket = OpenConnectSocket(ConnectType.DATA, is_bind, 1000);
        }
        DATA_SOCKET_READ_LOCK.unlock();
        if (is_qr_connect && (m_nat_mapping == NAT_MAPPING_NAT_P2P
                    || m_nat_mapping == NAT_MAPPING_NAT || m_p2p_connect_result == 6
                    || (m_nat_mapping == 2 && m_p2p_connect_result == 5))) {
                // Same 18 one-second polls as the control path, about 18 seconds at most.
                int listen_wait_cnt = 18;
                if (m_local_data_port != 0) {
                    StunClientP2P stun_client = StunClientP2PList.getStunClient(ConnectType.DATA,
                            m_local_data_port);
                    StunClientP2P.ListenThread listen_thread = null;
                    if (stun_client != null) {
                        Socket holepunch_socket = stun_client.getHolePunchSocket(ConnectType.DATA);
                        listen_thread = stun_client.getListenThread(ConnectType.DATA);
                        if (holepunch_socket != null) {
                            try {
                                SocketAddress sockaddr = new InetSocketAddress(
                                        InetAddress.getByName(this.m_ip_address),
                                        this.m_data_port);
                                holepunch_socket.connect(sockaddr, 1000);
                                holepunch_socket.shutdownInput();
                                holepunch_socket.shutdownOutput();
                                holepunch_socket.close();
                            } catch (SocketTimeoutException e) {
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    this.m_connect_retry = true;
                    this.m_b_Connect_Data = false;
                    while (stun_client != null && listen_thread != null
                            && m_connect_retry
                            && listen_thread.isAlive()) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // getRemoteSocketInfo on the listener is the ready test here, where the
                        // control path asks the STUN client instead.
                        if (listen_thread.getRemoteSocketInfo()) {
                            DATA_SOCKET_READ_LOCK.lock();
                            m_dataSocket = listen_thread.getClientSocket();
                            DATA_SOCKET_READ_LOCK.unlock();
                            m_connect_retry = false;
                        }
                        --listen_wait_cnt;
                        if (listen_wait_cnt == 0) {
                            m_connect_retry = false;
                        }
                    }
                }
        } else {
            // 60 attempts by default; peer-to-peer gives 2 with hole punching and 15 otherwise,
            // with 3000 ms timeouts unless the NAT type is 1 or below.
            retry = 60;
            if (is_qr_connect) {
                connect_timeout_ms = 3000;
                if (need_hole_punching) {
                    retry = 2;
                }else{
                    retry = 15;
                }
                if(m_nat_mapping <= 1){
                    connect_timeout_ms = 1000;
                }
            }
            while (!this.m_b_Connect_Data && this.m_connect_retry) {
                // As in the control loop, m_dataSocket must be non-null here, and a successful
                // OpenConnectSocket sets m_b_Connect_Data to end the loop.
                if (!this.m_dataSocket.isConnected()) {
                    this.m_dataSocket = null;
                    this.m_dataSocket = OpenConnectSocket( ConnectType.DATA, is_bind, connect_timeout_ms);
                }
                try {
                    Log.i("NetStream", "Connect Data retry " + retry);
                    // 67 ms pause, so 60 failing attempts take about 4 seconds plus their connect
                    // timeouts.
                    Thread.sleep(67);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retry--;
                if (retry == 0) {
                    this.m_connect_retry = false;
                }
            }
        }
        if (this.m_dataSocket == null)
            return SOCKET_ERROR;
        if (!this.m_dataSocket.isConnected()) {
            m_dataSocket = null;
            return SOCKET_ERROR;
        }
        // Set here too because a socket handed over by the listener never passed through
        // OpenConnectSocket.
        this.m_b_Connect_Data = true;
        return 1L;
    }

    /**
     * 中斷數據線程
     */
    public long DisconnectDataPort() {
        // m_b_remains and m_b_index are reset before and after closing, so read_data cannot hand
        // out bytes buffered from the old connection. Unlike DisconnectCtrlPort, this leaves
        // m_connect_retry alone.
        if (this.m_dataSocket != null) {
            DATA_SOCKET_READ_LOCK.lock();
            this.m_b_Connect_Data = false;
            this.m_b_remains = 0;
            this.m_b_index = 0;
            try {
                this.m_dataSocket.shutdownInput();
                this.m_dataSocket.shutdownOutput();
            } catch (IOException e) {
                Log.i("NetStream", "m_dataSocket close exception" + e.getMessage());
            } finally {
                try {
                    this.m_dataSocket.close();
                } catch (IOException e) {
                    Log.i("NetStream", "m_dataSocket close exception" + e.getMessage());
                }
            }
            m_dataSocket = null;
            this.m_b_remains = 0;
            this.m_b_index = 0;
            DATA_SOCKET_READ_LOCK.unlock();
        }
        return 1L;
    }

    /**
     * 向DVR發送控制消息
     */
    @Override
    public long Send_Msg(Message_Tag msg) {
        // Frame layout: the flag at offset 0, the ID after the flag width, the length after that,
        // then param_len parameter bytes from m_MsgHeadlen. Returns -1 when not connected, -3 on a
        // write failure and 1 otherwise. The write lock keeps concurrent senders from interleaving
        // frame bytes.
        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl) {
            return -1L;
        }
        CTRL_SOCKET_WRITE_LOCK.lock();
        MsgData_Tag msgdata = new MsgData_Tag();
        msgdata.bAck = msg.bAck;
        msgdata.wMsgID = msg.cmd;
        msgdata.wLength = msg.param_len;

        try {
            byte[] bytemsgdata = new byte[m_MsgHeadlen + msgdata.wLength];

            System.arraycopy(Converter.Bool2ByteLH(msgdata.bAck), 0,
                    bytemsgdata, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(msgdata.wMsgID), 0,
                    bytemsgdata, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(msgdata.wLength), 0,
                    bytemsgdata, m_MsgHeadAck_len + m_MsgHeadID_len,
                    m_MsgHeadLen_len);

            // Copies exactly param_len bytes, so bytes beyond it in msg.param are not sent.
            System.arraycopy(msg.param, 0, bytemsgdata, m_MsgHeadlen,
                    msg.param_len);
            OutputStream SendData = this.m_ctrlSocket.getOutputStream();
            SendData.write(bytemsgdata);
            SendData.flush();
        } catch (IOException e) {
            CTRL_SOCKET_WRITE_LOCK.unlock();
            Log.w("NetStream", "Message_Tag exception>" + e.getMessage() + e.getStackTrace() + " ip=" + this.m_ip_address);
            return -3L;
        }

        CTRL_SOCKET_WRITE_LOCK.unlock();
        return 1L;
    }

    /**
     * 從DVR接收控制消息
     */
    @Override
    public long Recv_Msg(Message_Tag msg) {
        int ret_len = 0;
        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl) {
            return -1L;
        }
        // Reads one frame: exactly m_MsgHeadlen header bytes, then wLength parameter bytes into
        // msg.param. The read lock is separate from the write lock, so a receive waiting in _read
        // does not block sends. Returns -1 on a short read, a length that does not fit or any
        // exception; msg.cmd is already set when the length check fails.
        CTRL_SOCKET_READ_LOCK.lock();
        m_recvMsgHead.init();
        try {

            ret_len = this._read(this.m_ctrlSocket, m_recvMsgHead.byData,
                    m_MsgHeadlen);

            // 判斷接收多少數據
            if (ret_len != m_MsgHeadlen) {
                CTRL_SOCKET_READ_LOCK.unlock();
                Log.i("NetStream", "!_read");
                Log.i("NetStream", "ret_len : "+ret_len+"\t MsgHeadlen : "+ m_MsgHeadlen+"\n");
                Log.i("NetStream", "m_b_Connect_Ctrl : %s \n"+ this.m_b_Connect_Ctrl);
                Log.i("NetStream", "============== return Config_H.E_FAIL; C ==========================");
                return -1L;
            }
            
            // The fixed offsets 1 and 3 assume a one-byte flag and a two-byte ID, the same widths
            // Send_Server_Msg writes at 85, 86 and 88; with those widths the header is 7 bytes.
            m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
            m_recvMsgHead.wMsgID = Converter.byteArray2Short(
                    m_recvMsgHead.byData, 1);
            m_recvMsgHead.wLength = Converter.byteArray2Int(
                    m_recvMsgHead.byData, 3);

            msg.cmd = m_recvMsgHead.wMsgID;
            // Rejects lengths msg.param cannot hold before reading anything. Example: a 600-byte
            // length with a 512-byte param array fails here.
            if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                msg.param_len = 0;
                CTRL_SOCKET_READ_LOCK.unlock();
                Log.i("NetStream", "Recv_Msg invalid length " + m_recvMsgHead.wLength);
                return -1L;
            }
            ret_len = this
                    ._read(this.m_ctrlSocket, msg.param, m_recvMsgHead.wLength);
            if (ret_len != m_recvMsgHead.wLength) {
                msg.param_len = 0;
                CTRL_SOCKET_READ_LOCK.unlock();
                Log.i("NetStream", "============== return Config_H.E_FAIL; B ==========================");
                return -1L;
            }
            msg.param_len = m_recvMsgHead.wLength;
        } catch (Exception e) {
            CTRL_SOCKET_READ_LOCK.unlock();
            Log.i("NetStream", "Recv_Msg exception>" + e.getMessage() + e.getStackTrace());
            return -1L;
        }
        CTRL_SOCKET_READ_LOCK.unlock();
        return 1L;
    }

    /**
     * Prefixes byData with a 28-byte header and sends the whole buffer through Send_Data on the
     * data socket. The header holds the first four bytes of Converter.Long2ByteLH(ProtocolCode),
     * then len and magic_no as four-byte ints, with bytes 12 to 27 left zero. Example: len 100
     * sends 128 bytes.
     */
    public int Send_Server_Data(byte[] byData, int len, int magic_no) {
        long ProtocolCode = -11118849L;
        int TotalFrameLength = len;
        byte[] newData = new byte[28 + len];
        System.arraycopy(Converter.Long2ByteLH(ProtocolCode), 0, newData, 0, 4);
        System.arraycopy(Converter.Int2ByteLH(TotalFrameLength), 0, newData, 4, 4);
        System.arraycopy(Converter.Int2ByteLH(magic_no), 0, newData, 8, 4);
        System.arraycopy(byData, 0, newData, 28, len);
        return this.Send_Data(newData, newData.length);
    }

    /**
     * Wraps msg in an outer control message with ID 29. The outer parameters hold magic_no at
     * bytes 0-3, dev_name's bytes from byte 4, the inner flag, ID and length at 85, 86 and 88, and
     * the inner parameters from 92. Example: an inner param_len of 10 gives an outer length of 102
     * and a frame of m_MsgHeadlen + 102 bytes.
     */
    public int Send_Server_Msg(Message_Small_Tag msg, int magic_no,
                               char[] dev_name) {

        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl) {
            return -1;
        }
        CTRL_SOCKET_WRITE_LOCK.lock();
        Message_Small_Tag bypass = new Message_Small_Tag();

        bypass.bAck = false;
        bypass.cmd = 29;
        bypass.param_len = msg.param_len + 92;

        try {
            System.arraycopy(Converter.Int2ByteLH(magic_no), 0, bypass.param, 0, 4);
            // dev_name has to fit in bytes 4 to 84 to stay clear of the inner header at 85; the
            // copy length is its character count.
            String dev_name_str = new String(dev_name);
            System.arraycopy(dev_name_str.getBytes(), 0, bypass.param, 4, dev_name_str.length());

            System.arraycopy(Converter.Bool2ByteLH(msg.bAck), 0, bypass.param,
                    85, 1);
            System.arraycopy(Converter.Short2ByteLH(msg.cmd), 0, bypass.param,
                    86, 2);
            System.arraycopy(Converter.Int2ByteLH(msg.param_len), 0, bypass.param,
                    88, 4);
            System.arraycopy(msg.param, 0, bypass.param, 92, msg.param_len);

            byte[] bytemsgdata = new byte[m_MsgHeadlen + bypass.param_len];

            System.arraycopy(Converter.Bool2ByteLH(bypass.bAck), 0, bytemsgdata, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(bypass.cmd), 0,
                    bytemsgdata, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(bypass.param_len), 0, bytemsgdata, m_MsgHeadAck_len + m_MsgHeadID_len,
                    m_MsgHeadLen_len);
            System.arraycopy(bypass.param, 0, bytemsgdata, m_MsgHeadlen,
                    bypass.param_len);
            OutputStream SendData = this.m_ctrlSocket.getOutputStream();
            SendData.write(bytemsgdata);
            SendData.flush();
        } catch (IOException e) {
            Log.i("NetStream", "Send_Server_Msg exception>" + e.getMessage() + e.getStackTrace() + " m_ip_address="
                  + this.m_ip_address);
            CTRL_SOCKET_WRITE_LOCK.unlock();
            return -1;
        }
        CTRL_SOCKET_WRITE_LOCK.unlock();
        return 1;
    }

    /**
     * Same envelope as the Message_Small_Tag overload, built in a Message_Tag whose param array
     * must hold msg.param_len + 92 bytes.
     */
    public int Send_Server_Msg(Message_Tag msg, int magic_no,
                               char[] dev_name) {

        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl) {
            return -1;
        }
        CTRL_SOCKET_WRITE_LOCK.lock();
        Message_Tag bypass = new Message_Tag();

        bypass.bAck = false;
        bypass.cmd = 29;
        bypass.param_len = msg.param_len + 92;

        try {
            System.arraycopy(Converter.Int2ByteLH(magic_no), 0, bypass.param, 0, 4);
            String dev_name_str = new String(dev_name);
            System.arraycopy(dev_name_str.getBytes(), 0, bypass.param, 4, dev_name_str.length());

            System.arraycopy(Converter.Bool2ByteLH(msg.bAck), 0, bypass.param,
                    85, 1);
            System.arraycopy(Converter.Short2ByteLH(msg.cmd), 0, bypass.param,
                    86, 2);
            System.arraycopy(Converter.Int2ByteLH(msg.param_len), 0, bypass.param,
                    88, 4);
            System.arraycopy(msg.param, 0, bypass.param, 92, msg.param_len);

            byte[] bytemsgdata = new byte[m_MsgHeadlen + bypass.param_len];

            System.arraycopy(Converter.Bool2ByteLH(bypass.bAck), 0, bytemsgdata, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(bypass.cmd), 0,
                    bytemsgdata, m_MsgHeadAck_len, m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(bypass.param_len), 0, bytemsgdata, m_MsgHeadAck_len + m_MsgHeadID_len,
                    m_MsgHeadLen_len);
            System.arraycopy(bypass.param, 0, bytemsgdata, m_MsgHeadlen,
                    bypass.param_len);
            OutputStream SendData = this.m_ctrlSocket.getOutputStream();
            SendData.write(bytemsgdata);
            SendData.flush();
        } catch (IOException e) {
            Log.i("NetStream", "Send_Server_Msg exception>" + e.getMessage() + e.getStackTrace() + " m_ip_address="
                  + this.m_ip_address);
            CTRL_SOCKET_WRITE_LOCK.unlock();
            return -1;
        }
        CTRL_SOCKET_WRITE_LOCK.unlock();
        return 1;
    }

    /**
     * Reads exactly length bytes by polling available() and reading only what is waiting, so read
     * never blocks. Each empty poll sleeps one second and uses one of 10 retries counted over the
     * whole call. When the retries run out or the socket is unconnected, it returns the count read
     * so far, which callers treat as failure. Returns length on success and -1 on any exception.
     * Example: 7 header bytes arriving as 3 then 4 take two reads and return 7.
     */
    public int _read(Socket socket, byte[] data, int length) {
        try {
            int in_bytes = 0;
            int remains = length;
            int ptr = 0;
            int cnts;
            int retry = 10;
            InputStream indata = socket.getInputStream();
            while (remains > 0) {
                cnts = indata.available();
                if (cnts <= 0) {
                    if (!socket.isConnected() || retry <= 0)
                        return in_bytes;
                    --retry;
                    Log.i("NetStream", "sleep in _read");
                    NetStream.sleep(1000);
                    continue;
                }
                cnts = indata.read(data, ptr, remains);
                in_bytes += cnts;
                remains -= cnts;
                ptr += cnts;
            }
            return length;
        } catch (Exception e) {
            Log.i("NetStream", "_read exception>" + e.getMessage() + e.getStackTrace());
            return -1;
        }
    }

    /**
     * 向DVR發送小消息
     */
    @Override
    public long Send_Msg(Message_Small_Tag msg) {
        // Same frame as the Message_Tag overload, but parameters are copied only when param_len is
        // positive, so a zero-length message sends just the header; both failure kinds return -1.
        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl) {
            return -1L;
        }
        CTRL_SOCKET_WRITE_LOCK.lock();
        MsgData_Tag msgdata = new MsgData_Tag();
        msgdata.bAck = msg.bAck;
        msgdata.wMsgID = msg.cmd;
        msgdata.wLength = msg.param_len;

        byte[] bytemsgdata = new byte[m_MsgHeadlen + msgdata.wLength];
        try {
            System.arraycopy(Converter.Bool2ByteLH(msgdata.bAck), 0, bytemsgdata, 0, m_MsgHeadAck_len);
            System.arraycopy(Converter.Short2ByteLH(msgdata.wMsgID), 0, bytemsgdata, m_MsgHeadAck_len,
                    m_MsgHeadID_len);
            System.arraycopy(Converter.Int2ByteLH(msgdata.wLength), 0, bytemsgdata, m_MsgHeadAck_len + m_MsgHeadID_len,
                    m_MsgHeadLen_len);
            if (msg.param_len > 0)
                System.arraycopy(msg.param, 0, bytemsgdata, m_MsgHeadlen,
                        msg.param_len);

            OutputStream SendData = this.m_ctrlSocket.getOutputStream();
            SendData.write(bytemsgdata);
            SendData.flush();
        } catch (IOException e) {
            Log.w("NetStream", "SmallMsg exception>" + e.getMessage() + e.getStackTrace() + " ip=" + this.m_ip_address);
            CTRL_SOCKET_WRITE_LOCK.unlock();
            return -1L;
        }
        CTRL_SOCKET_WRITE_LOCK.unlock();
        return 1L;

    }

    /**
     * 從DVR接收小消息
     */
    @Override
    public long Recv_Msg(Message_Small_Tag msg) {

        if (this.m_ctrlSocket == null || !this.m_b_Connect_Ctrl)
            return -1L;
        // Same frame reading and length check as the Message_Tag overload; each received header is
        // also logged unless its message ID is 124.
        CTRL_SOCKET_READ_LOCK.lock();
        m_recvMsgHead.init();
        try {
            if (this._read(this.m_ctrlSocket, m_recvMsgHead.byData,
                    m_MsgHeadlen) != m_MsgHeadlen) {
                CTRL_SOCKET_READ_LOCK.unlock();
                return -1L;
            }
            m_recvMsgHead.bAck = Converter.byteArray2Boolean(m_recvMsgHead.byData, 0);
            m_recvMsgHead.wMsgID = Converter.byteArray2Short(
                    m_recvMsgHead.byData, 1);
            m_recvMsgHead.wLength = Converter.byteArray2Int(
                    m_recvMsgHead.byData, 3);
            msg.cmd = m_recvMsgHead.wMsgID;

            if (m_recvMsgHead.wLength < 0 || m_recvMsgHead.wLength > msg.param.length) {
                msg.param_len = 0;
                CTRL_SOCKET_READ_LOCK.unlock();
                Log.i("NetStream", "Recv_Msg SmallMsg invalid length " + m_recvMsgHead.wLength);
                return -1L;
            }

            if (this._read(this.m_ctrlSocket, msg.param, m_recvMsgHead.wLength) != m_recvMsgHead.wLength) {
                msg.param_len = 0;
                CTRL_SOCKET_READ_LOCK.unlock();
                return -1L;
            }
            msg.param_len = m_recvMsgHead.wLength;
            if(m_recvMsgHead.wMsgID != 124)
                Log.i("NetStream", "RecvSmallMsg ACK = " + m_recvMsgHead.bAck + ", ID = " + m_recvMsgHead.wMsgID + ", Length =" + m_recvMsgHead.wLength);
        } catch (Exception e) {
            CTRL_SOCKET_READ_LOCK.unlock();
            Log.i("NetStream", "Recv_Msg SmallMsg ERROR>"+ e.getMessage() + e.getStackTrace());
            return -1L;
        }
        CTRL_SOCKET_READ_LOCK.unlock();
        return 1L;
    }

    /**
     * 判斷Socket是否有可以接收的數據了
     */
    public long Is_Ready_To_Recv(long ms) {
        // Returns -1 for a missing, closed or unconnected control socket. Otherwise it returns
        // WaitingForData's result: 1 when bytes are waiting, -2 after ms milliseconds without
        // data.
        if (this.m_ctrlSocket == null || this.m_ctrlSocket.isClosed()
                || !this.m_ctrlSocket.isConnected()) {
            return -1L;
        }

        return WaitingForData(this.m_ctrlSocket, ms);
    }

    /**
     * Polls available() every 50 ms, and the do-while checks and sleeps at least once. Example: ms
     * 1000 allows 20 checks before -2, while ms 0 checks once, sleeps 50 ms and returns -2. Any
     * exception, including an interrupted sleep, returns -1.
     */
    long WaitingForData(Socket socket, long ms) {
        try {
            InputStream indata = socket.getInputStream();
            int slept_ms = 0;

            do {
                if (indata.available() != 0) {
                    return 1L;
                }

                NetStream.sleep(50);
                slept_ms += 50;
            } while (slept_ms < ms);

            // Timeout
            return -2L;
        } catch (Exception e) {
            Log.i("WaitingForData", "Exception - " + e.getMessage()
                    + e.getStackTrace() + " ip=" + this.m_ip_address);
        }
        return -1L;
    }

    /**
     * 向DVR發送數據
     */
    public int Send_Data(byte[] byData, int len) {
        // Writes len bytes to the data socket without taking a lock, returning 1 or -1; a closed
        // or unconnected socket fails before any write.
        if (this.m_dataSocket == null || this.m_dataSocket.isClosed()
                || !m_dataSocket.isConnected()) {
            return -1;
        }
        try {
            OutputStream SendData;
            SendData = this.m_dataSocket.getOutputStream();
            SendData.write(byData, 0, len);
            SendData.flush();
        } catch (Exception e) {
            Log.i("NetStream", "dataSocket Send_Data exception>" + e.getMessage() + e.getStackTrace());
            return -1;
        }
        return 1;
    }

    /**
     * 從DVR接收數據
     */
    public int read_data(byte[] buf, int offset, int len) {
        // Copies len bytes into buf at offset, serving from m_Buffer first and refilling it with
        // one socket read of up to 32768 bytes when it runs dry. Example: with 100 bytes buffered,
        // len 40 copies 40, leaves m_b_index 40 and m_b_remains 60, and returns 40. With len 150
        // it copies the 100, refills, then takes the other 50.
        int total = 0;
        boolean is_stop = false;
        int cnts;

        if (this.m_dataSocket == null) {
            return -1;
        }
        if (this.m_dataSocket.isClosed() || !m_dataSocket.isConnected()) {
            return -1;
        }
        try {
            int err;
            int buf_pos = 0;
            int retry_cnt;
            InputStream indata = this.m_dataSocket.getInputStream();
            while (true) {
                if (this.m_b_remains > 0) {
                    if (len <= this.m_b_remains) {
                        System.arraycopy(m_Buffer, this.m_b_index, buf, buf_pos
                                + offset, len);
                        this.m_b_index += len;
                        this.m_b_remains -= len;
                        total += len;
                        return total;
                    }
                    System.arraycopy(m_Buffer, this.m_b_index, buf, buf_pos
                            + offset, this.m_b_remains);
                    buf_pos += this.m_b_remains;
                    len -= this.m_b_remains;
                    total += this.m_b_remains;
                    this.m_b_remains = 0;
                    this.m_b_index = 0;
                }

                retry_cnt = 0;
                err = 0;

                while (true) {

                    // A wait that ends without data costs one err. After 31 such waits (about 31
                    // seconds) the method returns -2 and drops the count already copied. While
                    // m_b_Connect_Data is false the waits are skipped, so -2 comes almost at once.
                    if (!is_stop && m_b_Connect_Data
                            && WaitingForData(this.m_dataSocket, 1000) == 1) {
                        cnts = indata.read(m_Buffer, 0, m_Buffer.length);

                        // A zero-byte read returns what has been copied so far, which may be less
                        // than requested.
                        if (cnts == 0)
                            return total;

                        // End of stream is retried up to 100 times, 30 ms apart, before
                        // SOCKET_ERROR.
                        if (cnts == -1) {
                            Log.i("label_retry", "SOCKET_ERROR ip=" + this.m_ip_address);
                            if (retry_cnt++ < 100) {
                                NetStream.sleep(30);
                                continue;
                            }
                            return SOCKET_ERROR;
                        }

                        // New data starts at index 0; the outer loop then copies from it.
                        this.m_b_remains = cnts;
                        this.m_b_index = 0;
                        break;
                    }

                    if (!is_stop && ++err <= 30)
                        continue;

                    if( is_stop )
                        Log.i("NetStream","m_ip_address=" + this.m_ip_address + " is_stop!");
                    if (err > 30)
                        Log.i("NetStream","m_ip_address=" + this.m_ip_address + " ++err>30");
                    return -2;
                }
            }
        } catch (Exception e) {
            Log.i("label_again", "read_data ERROR=" + e.getMessage() + e.getStackTrace());
            return SOCKET_ERROR;
        }
    }
    /**
     * 判斷控制socket是否已連接
     */
    @Override
    public boolean Is_Connect_Ctrl() {
        // Reflects the last connect or disconnect, not a live probe of the socket.
        return this.m_b_Connect_Ctrl;
    }

    /**
     * 判斷數據socket是否已連接
     */
    @Override
    public boolean Is_Connect_Data() {
        return this.m_b_Connect_Data;
    }

    /**
     * Ends the retry and listener-wait loops of both connect methods at their next check; an
     * attempt already inside OpenConnectSocket still runs to its timeout.
     */
    public void StopRetry() {
        this.m_connect_retry = false;
    }

    /**
     * Presets the result code that the next connects read when deciding on binding and the
     * listener path.
     */
    public void setConnectResult(int connect_result) {
        this.m_p2p_connect_result = connect_result;

    }

    public int getConnectResult() {
        return this.m_p2p_connect_result;
    }
    @Override
    public void setNatMapping(int type) {
        this.m_nat_mapping = type;
    }
}
