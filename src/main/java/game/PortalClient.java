package game;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.midlet.MIDlet;

import minigame.actiongame.StageBase;
import minigame.clothgame.BaseGame;
import minigame.sequencegame.SequenceGame;
import minigame.sequencegame.SequenceItem;

/**
 * Shared client: each constructor call replaces the static instance, and the Runnable body (run)
 * performs one request-response round trip per started thread.
 */
public final class PortalClient implements Runnable {
    /**
     * The thread that owns the current request; null means idle. stopThread clears it, and the
     * read loop in run compares it with the current thread on every byte so that a superseded
     * worker stops reading.
     */
    private Thread workerThread;
    /**
     * Holds "JSESSIONID=<value>" once protocol 7901 has arrived; run sends it both as the cookie
     * header and as an extra body parameter.
     */
    private static String sessionCookie;
    /**
     * Query string for the next run; setRequest replaces it only while no worker is running, so a
     * running worker never sees it change.
     */
    private String requestData;

    private HttpConnection connection;
    private DataOutputStream outputStream;
    private InputStream inputStream;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    private static PortalClient instance;
    /**
     * Timeout lengths in milliseconds, indexed by the argument of startTimeoutTimer. run uses
     * timeoutIndex (2, that is 30000 ms) while connecting and index 0 (45000 ms) while reading the
     * body.
     */
    public static final long[] timeoutDurations = {45000L, 45000L, 30000L, 180000L};
    /**
     * Most recent request string. It stays set until a request succeeds, which lets resumePending
     * and retryRequest send it again.
     */
    private static String lastRequest;
    /**
     * Set by run or parseResponse when a round trip fails; finishRequest reads it to decide
     * between retrying and clearing lastRequest.
     */
    public static boolean failed;
    /**
     * Counts consecutive retries; it is reset to 0 on success, when the error is reported, and
     * when a failed request has no worker left.
     */
    private static int retryCount;
    /**
     * Set only for a resend (markBackStep); run turns it into "&StepBack=Y".
     */
    private boolean stepBack;
    private String errorMessage = "";

    /**
     * Incremented once per run and used as the prefix of every debug log line, so lines can be
     * grouped by request.
     */
    private static int logCounter = 0;
    /**
     * Rolling debug log of at most 14 strings, filled only while VGirlCanvas.debugOn is set.
     */
    private static Vector logLines = new Vector();
    /**
     * Quiz name remembered by sendQuizAnswer and reused by sendQuizResult.
     */
    private static String quizName = "";
    private static boolean active;
    /**
     * Receives the first stringdatalength bytes of the response, which are the text packets.
     */
    private ByteArrayOutputStream bodyBuffer;
    /**
     * Receives every response byte past stringdatalength; its contents become pendingData.
     */
    private ByteArrayOutputStream overflowBuffer;
    /**
     * Binary payload that handlePacket consumes front to back through readBytes; dataOffset is the
     * read position and is reset to 0 whenever a new payload arrives.
     */
    private byte[] pendingData;
    private int dataOffset;
    private String statusCode;
    /**
     * Running count of response bytes for the current read, exposed through getBytesRead; run
     * zeroes it again once it equals contentLength.
     */
    private static int bytesRead = 0;
    /**
     * Response length from HttpConnection.getLength, which reports -1 when the server gives no
     * length.
     */
    private int contentLength = 0;
    /**
     * Timeout slot for the connect phase; startThread resets it to 2 before each new worker.
     */
    private int timeoutIndex = 2;

    /**
     * The newest constructed client always becomes the one that getInstance returns.
     */
    public PortalClient() {
        instance = this;
    }

    /**
     * Creates the client lazily on first use; later calls return the same object until another
     * constructor call replaces it.
     */
    public static PortalClient getInstance() {
        if (instance == null)
            instance = new PortalClient();
        return instance;
    }

    /** The portal address: the JAD/manifest attribute Portal-URL, or the built-in address. */
    private static String portalUrl() {
        // The null check lets this run before the MIDlet exists; getAppProperty returns null when
        // the attribute is absent, which selects the default address.
        String url = VGirlMIDlet.getInstance() == null ? null : VGirlMIDlet.getInstance().getAppProperty("Portal-URL");
        return url != null ? url : "http://portal.example/vboynostream/index.jsp";
    }

    private static String getQuizName() {
        return quizName;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Tags the newest debug line with " FIN" to show that the step it logged completed.
     */
    private static void markLastLogFinished() {
        if (VGirlCanvas.debugOn) {
            int i = logLines.size() - 1;
            logLines.setElementAt(getLogLine(i) + " FIN", i);
        }
    }

    /**
     * Logs a numeric trace code as text, for example 9672 becomes "<n>. 9672".
     */
    public static void logCode(int code) {
        logMessage(code + "");
    }

    public static void logMessage(String text) {
        if (VGirlCanvas.debugOn) {
            // Drops the oldest line first, so the log never holds more than 14 entries.
            if (logLines.size() >= 14)
                logLines.removeElementAt(0);
            logLines.addElement(logCounter + ". " + text);
        }
    }

    /**
     * Returns "" for any bad index rather than throwing; getLastLogLine depends on this when the
     * log is empty (index -1).
     */
    public static String getLogLine(int i) {
        try {
            return (String) logLines.elementAt(i);
        } catch (Exception exception) {
            return "";
        }
    }

    private static String getLastLogLine() {
        return getLogLine(logLines.size() - 1);
    }

    /**
     * Does nothing while a worker exists, so a send made during a running request is dropped;
     * setRequest ignores it for the same reason.
     */
    private void startThread() {
        if (isThreadRunning())
            return;
        // Every new worker starts with the 30-second connect timeout, slot 2.
        timeoutIndex = 2;
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Only detaches the worker reference. The thread notices through the identity check in run's
     * read loop or in finishRequest.
     */
    public final void stopThread() {
        workerThread = null;
    }

    public final boolean isThreadRunning() {
        return workerThread != null;
    }

    /**
     * Cancels any previous timer first, so at most one timeout is pending per client. When it
     * fires, index 0 or 2 resends through retryRequest, index 1 calls GameEngine.onTimeout, and
     * any other index does nothing.
     */
    public final void startTimeoutTimer(final int index) {
        stopTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {

            private int taskIndex;

            private final PortalClient owner;
            {
                // The anonymous task copies the owner and the final index argument into its own
                // fields when it is created.
                owner = PortalClient.this;
                taskIndex = 0;
                taskIndex = index;
            }

            public final void run() {
                if (taskIndex == 2 || taskIndex == 0) {
                    logCode(9672);
                    owner.retryRequest();
                } else if (taskIndex == 1) {
                    logCode(9692);
                    GameEngine.onTimeout();
                }
            }
        };
        // One-shot schedule; for example index 2 fires after 30000 ms unless stopTimeoutTimer
        // cancels it first.
        timeoutTimer.schedule(timeoutTask, timeoutDurations[index]);
    }

    /**
     * Exceptions are swallowed because both fields are null before the first timer and after a
     * previous stop.
     */
    public final void stopTimeoutTimer() {
        System.out.println("stopTimeOutTimer");
        try {
            timeoutTask.cancel();
        } catch (Exception exception) {
        }
        try {
            timeoutTimer.cancel();
        } catch (Exception exception1) {
        }
        timeoutTask = null;
        timeoutTimer = null;
    }

    /**
     * Returns true whenever an unfinished request exists. It only restarts the request when no
     * worker is running, because a running worker is already handling it.
     */
    public static boolean resumePending() {
        logCode(9671);
        if (lastRequest != null) {
            logCode(9672);
            if (!getInstance().isThreadRunning()) {
                logCode(9673);
                getInstance().retryRequest();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the timer thread or on the worker. It closes the streams and detaches the worker
     * first, so an old worker still inside the read loop throws out of it instead of finishing.
     */
    public final void retryRequest() {
        closeConnections();
        stopThread();
        System.out.println("request retry (" + retryCount + ")");
        retryCount++;
        // With retryCount at 0 the first call raises it to 1 and resends; the next consecutive
        // call raises it to 2 and reports error 1, unless the canvas error mode is 3, in which
        // case it keeps resending.
        if (retryCount >= 2 && VGirlCanvas.getInstance().getErrorMode() != 3) {
            retryCount = 0;
            logMessage("requsetRetry2");
            // Takes the four characters after "type=": "type=6300&QuizAns=..." gives "6300", while
            // "type=10100&..." gives "1010".
            int typeIndex = lastRequest.indexOf("type=");
            String requestType = lastRequest.substring(typeIndex + 5, typeIndex + 9);
            System.out.println("requsetRetry - timeout type: " + requestType);
            if (errorMessage.equals("network exception"))
                ;
            if (errorMessage.equals("not memory"))
                ;
            VGirlCanvas.getInstance().handleError(1);
        } else {
            logMessage("requsetRetry1");
            // setRequest accepts lastRequest here only because stopThread above has already
            // cleared workerThread.
            VGirlCanvas.getInstance().updateFrame(0);
            setRequest(lastRequest);
            // Must come after setRequest, which resets stepBack to false.
            markBackStep();
            startThread();
        }

    }

    /**
     * Every send method follows the same order: switch the canvas to mode 600, store the request,
     * start the worker. If a worker is already running, both of the last two steps do nothing.
     */
    public final void sendStageReport(int stage) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=9999&stage=" + stage);
        startThread();
    }

    /**
     * Only the answer is percent-encoded and the name is sent as given. current chooses
     * TextInputScreen.currentCount() rather than nextCount() for QuizSequence.
     */
    public final void sendQuizAnswer(String answer, String name, int order, boolean current, int quizId) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        quizName = name;
        answer = urlEncode(answer);
        if (current)
            setRequest("type=6300&QuizAns=" + answer + "&QuizName=" + name + "&QuizSequence=" + TextInputScreen.currentCount() + "&QuizOrder=" + order + "&QuizId=" + quizId);
        else
            setRequest("type=6300&QuizAns=" + answer + "&QuizName=" + name + "&QuizSequence=" + TextInputScreen.nextCount() + "&QuizOrder=" + order + "&QuizId=" + quizId);
        startThread();
    }

    public final void sendHeartbeat() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=9000");
        startThread();
    }

    public final void sendLaunchInfo() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        // The request contains "6000", so run always marks it "&StepBack=Y" whatever stepBack
        // holds.
        setRequest("type=6000&stream=Y&version=1053&clientSystemTime=" + System.currentTimeMillis());
        startThread();
    }

    public final void sendType7300() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=7300");
        startThread();
    }

    public final void sendType6400() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=6400");
        startThread();
    }

    public final void sendType7000() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=7000");
        startThread();
    }

    public final void sendEvent(int eventId) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=7100&eventId=" + eventId);
        startThread();
    }

    /**
     * critical is sent as an integer for the isCritical parameter.
     */
    public final void sendLocation(int locationId, int mapId, int critical) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=6404&locationId=" + locationId + "&mapId=" + mapId + "&isCritical=" + critical);
        startThread();
    }

    public final void sendType8500() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=8500");
        startThread();
    }

    public final void sendGameChoice(int gameId, int choiceId) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=7802&gameId=" + gameId + "&choiceId=" + choiceId);
        startThread();
    }

    public final void sendEventScore(int eventId, int score) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=10100&eventId=" + eventId + "&score=" + score);
        startThread();
    }

    public final void sendEventResult(int eventId, int score) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=10700&eventId=" + eventId + "&score=" + score);
        startThread();
    }

    public final void sendType6600() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=6600");
        startThread();
    }

    public final void sendEventOnly(int eventId) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=10400&eventId=" + eventId);
        startThread();
    }

    /**
     * Parts are numbered from 1: eventId 5 with parts {4, 7} gives
     * "type=10402&eventId=5&totalPart=2&part1=4&part2=7".
     */
    public final void sendEventParts(int eventId, int[] parts) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        String request = "type=10402&eventId=" + eventId + "&totalPart=" + parts.length;
        for (int j = 0; j < parts.length; j++)
            request = request + "&part" + (j + 1) + "=" + parts[j];

        setRequest(request);
        startThread();
        // Runs on the calling thread while the worker may already be connecting.
        VGirlCanvas.getInstance().clearCloth();
    }

    /**
     * The caller supplies the type number directly, unlike the fixed-type senders above.
     */
    public final void sendTypedEvent(int type, int eventId) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=" + type + "&eventId=" + eventId);
        startThread();
    }

    /**
     * Reuses the quiz name from the last sendQuizAnswer and always takes nextCount() for the
     * sequence.
     */
    public final void sendQuizResult(String answer) {
        VGirlCanvas.getInstance().setModeNoClear(600);
        answer = urlEncode(answer);
        setRequest("type=8002&QuizAns=" + answer + "&QuizName=" + getQuizName() + "&QuizSequence=" + TextInputScreen.nextCount());
        startThread();
    }

    public final void sendType10600() {
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=10600");
        startThread();
    }

    public final void sendEventScoreReset(int eventId, int score) {
        // Tabs are cleared before the request is stored, so the old tabs are gone even if the
        // request is dropped because a worker is busy.
        VGirlCanvas.getInstance().clearTabs();
        VGirlCanvas.getInstance().setModeNoClear(600);
        setRequest("type=10300&eventId=" + eventId + "&score=" + score);
        startThread();
    }

    /**
     * Loads the script of the given tab into the PlaybackController and switches the canvas to
     * mode 501; it always returns 1.
     */
    public static int startGame(int tab) {
        MenuItem item = VGirlCanvas.getInstance().getTab(tab);
        PlaybackController.getInstance().setScript(item);
        VGirlCanvas.getInstance().setMode(501);
        return 1;
    }

    // Percent-encodes every character as its high byte (if any) followed by its low byte
    private static String urlEncode(String text) {
        String encoded = "";
        for (int i = 0; i < text.length(); i++) {
            char ch;
            if ((ch = text.charAt(i)) / 256 > 0)
                encoded = encoded + (ch / 256 / 16 <= 0 ? "%0" : "%") + Integer.toHexString(ch / 256);
            encoded = encoded + (ch % 256 / 16 <= 0 ? "%0" : "%") + Integer.toHexString(ch % 256);
        }

        return encoded;
    }

    /**
     * Ignored while a worker is running. Otherwise it stores the request, copies it to lastRequest
     * for retries, and treats it as a first attempt.
     */
    private void setRequest(String request) {
        if (!isThreadRunning()) {
            requestData = request;
            lastRequest = requestData;
            stepBack = false;
        }
    }

    private void markBackStep() {
        stepBack = true;
    }

    /**
     * Synchronized so that a retry on the timer thread and the worker's finally block cannot close
     * the same stream together. Each field is nulled after closing, so a second call does nothing.
     */
    public final synchronized void closeConnections() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception exception) {
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception exception1) {
            }
            inputStream = null;
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (Exception exception2) {
            }
            connection = null;
        }
    }

    /**
     * Frees canvas, engine and playback resources and requests garbage collection before any
     * network buffers are allocated.
     */
    public final void run() {
        VGirlCanvas.getInstance().releaseBack();
        if (GameEngine.getInstance() != null) {
            GameEngine.getInstance().release();
            GameEngine.getInstance().resetState();
        }
        if (PlaybackController.getInstance() != null)
            PlaybackController.getInstance().release();
        VGirlCanvas.getInstance().releaseSplash();
        System.gc();

        System.out.println("hello a - Start the Thread of Portal");

        // A new round trip starts with no error text and with the next log request number.
        errorMessage = "";
        logCounter++;

        try {
            Thread.sleep(200L);
        } catch (Exception exception) {
        }

        VGirlCanvas.getInstance().setModeNoClear(600);
        failed = false;

        // Arms the connect-phase timeout (30 s by default) before the connection is opened.
        startTimeoutTimer(timeoutIndex);
        String uploadData = requestData;
        bodyBuffer = new ByteArrayOutputStream();
        overflowBuffer = new ByteArrayOutputStream();
        System.out.println("hello b - Sleep with 200ms");

        // For an empty request nothing is appended, and the code after the try block builds menu
        // screen 101 instead of parsing packets.
        if (!requestData.equals("")) {
            logMessage("UI " + requestData.substring(5, 9));
            // A first attempt gets "&StepBack=N" unless the string contains "6000" anywhere; a
            // resend gets "&StepBack=Y".
            uploadData = uploadData + (!stepBack && uploadData.indexOf("6000") < 0 ? "&StepBack=N" : "&StepBack=Y");
            uploadData = uploadData + (!VGirlCanvas.getInstance().isLoaded() ? "&LoadingPic=N" : "&LoadingPic=N");
            // Without a session the literal "&JSESSIONID=null" is sent.
            uploadData = uploadData + (sessionCookie != null ? "&" + sessionCookie : "&JSESSIONID=null");
        }
        // statusCode falls back to "ER" when it has no value.
        if (statusCode == null)
            statusCode = "ER";
        try {
            String contentType = "application/x-www-form-urlencoded";

            if (!requestData.equals(""))
                connection = (HttpConnection) Connector.open(portalUrl(), 3, true);

            System.out.println(portalUrl());
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Nokia-N70-176");
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Content-Length", String.valueOf(uploadData.length()));
            connection.setRequestProperty("X-MIDlet-Version", "1.0.14");
            connection.setRequestProperty("X-Operator-ID", "1033");
            connection.setRequestProperty("X-Operator", "samplecarrier");
            connection.setRequestProperty("langid", "" + VGirlMIDlet.brightness);

            // Only on a first run is the stored user id loaded and sent; otherwise the header
            // carries "-1".
            if (VGirlCanvas.firstRun) {
                VGirlCanvas.getInstance().loadUserId();
                logMessage("CUID: " + VGirlCanvas.getInstance().userId);
                connection.setRequestProperty("userId", VGirlCanvas.getInstance().userId);
                connection.setRequestProperty("x-up-calling-line-id", "null");
            } else {
                connection.setRequestProperty("userId", "-1");
            }

            connection.setRequestProperty("checkIpRange", "yes");
            connection.setRequestProperty("Connection", "close");
            // The stored session is also sent as a raw cookie header.
            if (sessionCookie != null)
                connection.setRequestProperty("cookie", sessionCookie);

            System.out.println("Request " + uploadData);
            outputStream = ((OutputConnection) connection).openDataOutputStream();
            // writeUTF sends a two-byte length followed by the modified UTF-8 bytes of the string.
            outputStream.writeUTF(uploadData);
            outputStream.flush();
            // Calling getResponseCode sends the request and reads the status line and headers; the
            // status value is not checked.
            connection.getResponseCode();

            // bytes up to this length are the text body, the rest is binary payload
            String provided = connection.getHeaderField("stringdatalength");
            // A missing header makes parseInt throw NumberFormatException, which the catch below
            // treats as a network failure.
            int providedLen = Integer.parseInt(provided);
            contentLength = (int) connection.getLength();
            logMessage("HTTP LEN: " + connection.getLength());
            // On a first run the server may assign a user id; it is saved only when it is
            // non-empty and differs from the stored one.
            if (VGirlCanvas.firstRun) {
                String userIdHeader = connection.getHeaderField("userId");
                if (userIdHeader != null) {
                    if (!userIdHeader.equals("")) {
                        if (!userIdHeader.equals(VGirlCanvas.getInstance().userId)) {
                            VGirlCanvas.getInstance().saveUserId(userIdHeader);
                        }
                    }
                    logMessage("USER ID: " + userIdHeader);
                }
            }

            inputStream = ((InputConnection) connection).openInputStream();
            markLastLogFinished();
            bytesRead = 0;
            // Replaces the connect timeout with the 45-second read timeout (slot 0) for the body.
            stopTimeoutTimer();
            startTimeoutTimer(0);

            int b;
            // Reads one byte at a time. With stringdatalength 100 and a 150-byte response, bytes
            // 1-100 go to bodyBuffer and bytes 101-150 go to overflowBuffer.
            while ((b = inputStream.read()) != -1) {
                // A worker replaced by retryRequest or stopThread throws here; the catch marks the
                // round trip as failed and the partial data is not parsed.
                if (workerThread != Thread.currentThread())
                    throw new Exception();
                int i = ++bytesRead;
                if (i <= providedLen)
                    bodyBuffer.write(b);
                else
                    overflowBuffer.write(b);
            }

            if (bytesRead == contentLength)
                bytesRead = 0;
            // The binary payload becomes pendingData with the read position at its start, ready
            // for readBytes in handlePacket.
            if (overflowBuffer.size() > 0) {
                pendingData = overflowBuffer.toByteArray();
                dataOffset = 0;
            }

            overflowBuffer.close();
            stopTimeoutTimer();
        } catch (Exception exception1) {
            logMessage("portal e: " + exception1.getMessage());
            exception1.printStackTrace();
            errorMessage = "network exception";
            failed = true;
        } finally {
            // Streams and connection are closed on every path, success or failure.
            closeConnections();
        }

        // A body is parsed only when nothing failed; an empty body from a non-empty request counts
        // as a failure, so it is retried.
        if (requestData.equals("")) {
            MenuScreen.getInstance().configure(101, "");
            MenuScreen.getInstance().buildScreen();
        } else if (!failed)
            if (bodyBuffer.size() > 0 && !failed) {
                parseResponse(bodyBuffer);
                // The payload is dropped once all packets have been handled, since readBytes has
                // already copied out what it needed.
                pendingData = null;
            } else if (bodyBuffer.size() <= 0)
                failed = true;
        finishRequest();
        System.gc();
    }

    public static int getBytesRead() {
        return bytesRead;
    }

    public final int getContentLength() {
        return contentLength;
    }

    private void finishRequest() {
        // A worker that a retry or a relaunch has replaced leaves the request, its buffers and its
        // timer to the new one.
        if (workerThread != null && workerThread != Thread.currentThread())
            return;
        // Stops the timer so it cannot start a retry after this request has already been settled.
        stopTimeoutTimer();
        try {
            bodyBuffer.close();
            bodyBuffer = null;
        } catch (Exception exception) {
        }
        try {
            overflowBuffer.close();
            overflowBuffer = null;
        } catch (Exception exception1) {
        }
        pendingData = null;
        // A failure while this worker still owns the request leads to retryRequest, which resends
        // or reports the error. A failure with no worker only resets the count and keeps
        // lastRequest for resumePending. Success clears lastRequest.
        if (failed && isThreadRunning()) {
            stopThread();
            retryRequest();
        } else if (failed) {
            stopThread();
            retryCount = 0;
        } else {
            stopThread();
            retryCount = 0;
            lastRequest = null;
        }
        System.gc();
    }

    // The body is a sequence of packets, each prefixed by its length and a newline
    private void parseResponse(ByteArrayOutputStream byteArrayOutputStream) {
        // data starts as the whole body; after each packet it is replaced by a copy of the bytes
        // that remain.
        byte[] data = byteArrayOutputStream.toByteArray();
        try {
            int offset = 0;
            int remaining;
            do {
                // The length digits and their newline must appear within the first 20 bytes. For
                // "5\nhello3\nabc" (12 bytes): newline 1 and length 5 handle "hello", offset
                // becomes 7 and remaining 5; then "3\nabc" handles "abc", offset becomes 12 and
                // remaining 0.
                String header = new String(data, 0, Math.min(20, data.length - 1));
                int newline = header.indexOf("\n", 0);
                int length = Integer.parseInt(header.substring(0, newline));
                handlePacket(data, newline + 1, length, null);
                // offset is measured in the original buffer and is used to copy the remainder,
                // while remaining is measured in the current data array.
                offset += newline + 1 + length;
                remaining = data.length - (newline + 1 + length);

                if (remaining > 0) {
                    data = new byte[remaining];
                    System.arraycopy(byteArrayOutputStream.toByteArray(), offset, data, 0, remaining);
                }
            } while (remaining > 0);
        } catch (Exception exception) {
            errorMessage = "Format error " + getLastLogLine();
            logMessage("readData:" + exception.toString());
            exception.printStackTrace();
            failed = true;
        }
        System.gc();
    }

    /**
     * Copies the next count bytes of the payload and advances the position, so blobs must be
     * requested in the order the server wrote them. For example, a 10-byte payload at offset 4
     * rejects a count of 7.
     */
    private byte[] readBytes(int count) throws Exception {
        if (count < 0 || count > pendingData.length - dataOffset)
            throw new Exception("data length out of range");
        byte[] bytes = new byte[count];
        System.arraycopy(pendingData, dataOffset, bytes, 0, count);
        dataOffset += count;
        return bytes;
    }

    // every counted entry takes at least one character of the packet text
    private static int checkCount(int count, int limit) throws Exception {
        // With a packet length of 200, a count of 5000 throws, so no arrays are allocated for it.
        if (count < 0 || count > limit)
            throw new Exception("count out of range");
        return count;
    }

    /**
     * Decodes the packet text as UTF-8, reads its protocol number and dispatches on it. Protocols
     * not listed here are ignored, and only a packet that is handled without an exception gets the
     * " FIN" log tag.
     */
    private void handlePacket(byte[] data, int offset, int length, String unused) throws Exception {
        LineReader reader = LineReader.obtain();
        reader.setText(new String(data, offset, length, "UTF-8"));
        int protocol = reader.readInt();
        System.out.println("#####protocol1: " + protocol);
        logMessage("Protocol: " + protocol + "(" + length + ")");
        switch (protocol) {
            // 110: shows a single line of text as a message.
            case 110: {
                String message = reader.readLine();
                VGirlCanvas.getInstance().showMessage(message);
                break;
            }

            // Menu and movie packets. 7101 opens menu 737, 7003 opens menu 747, 6301 opens the
            // sub-screen named by its first number, and the other protocols open no menu.
            case 6201:
            case 6301:
            case 6407:
            case 7003:
            case 7101:
            case 7801:
            case 8001: {
                VGirlCanvas.getInstance().clearLoadingImage();

                MiscMenu menu = null;
                int subId = reader.readInt();
                if (protocol == 7101) {
                    menu = VGirlCanvas.getInstance().openMenu(737, 0);
                } else if (protocol == 6301) {
                    VGirlCanvas.getInstance().openSub(subId);
                } else if (protocol == 7003) {
                    menu = VGirlCanvas.getInstance().openMenu(747, 0);
                }
                // One line is skipped before the item count.
                reader.readLine();
                int itemCount = reader.readInt();
                for (int item = 0; item < itemCount; item++) {
                    String itemKey = reader.readLine();
                    try {
                        // a numeric key is a plain code item, anything else starts a movie entry
                        int code = Integer.parseInt(itemKey);
                        int value = reader.readInt();
                        menu.addCodeItem(reader.readLine(), code, value);
                    } catch (Exception exception) {
                        String movieId = itemKey;
                        String title = reader.readLine();
                        String text = reader.readLine();
                        String caption = reader.readLine();
                        // The literal text "null" stands for an empty caption.
                        if (caption.equals("null"))
                            caption = "";
                        int frameType = reader.readInt();
                        // Each option is four fields in order: key, target, label and flag.
                        int optionCount = checkCount(reader.readInt(), length);
                        int[] optionKeys = new int[optionCount];
                        int[] optionTargets = new int[optionCount];
                        String[] optionLabels = new String[optionCount];
                        int[] optionFlags = new int[optionCount];
                        for (int n = 0; n < optionCount; n++) {
                            optionKeys[n] = reader.readInt();
                            optionTargets[n] = reader.readInt();
                            optionLabels[n] = reader.readLine();
                            optionFlags[n] = reader.readInt();
                        }

                        int frameCount = 0;
                        // 6301 packets carry no frame count, so their frame loop does not run.
                        if (protocol != 6301)
                            frameCount = checkCount(reader.readInt(), length);
                        // 6201, 7801 and 8001 load the intro with its title; 6301 loads it with
                        // the title "null"; 7101 adds the menu item before its frames; 7003 adds
                        // its item only after the frames have been collected.
                        if (protocol != 6201 && protocol != 7801 && protocol != 8001) {
                            if (protocol == 6301)
                                PlaybackController.getInstance().loadIntro("null", text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                            else if (protocol == 7101)
                                menu.addItem(movieId, title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                        } else {
                            PlaybackController.getInstance().loadIntro(title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                        }
                        byte[][] frames = new byte[frameCount][0];
                        int[] frameTimes = new int[frameCount];
                        // Each frame is a skipped line, a size, a time and then size bytes from
                        // the payload. 6201, 7801 and 6301 stream frames into playback, 7003 keeps
                        // them for its menu item, and 7101 and 8001 consume the bytes without
                        // keeping them.
                        for (int frame = 0; frame < frameCount; frame++) {
                            reader.readLine();
                            int size = reader.readInt();
                            int time = reader.readInt();
                            byte[] frameData = readBytes(size);
                            if (protocol != 6201 && protocol != 7801 && protocol != 6301) {
                                if (protocol == 7003) {
                                    frames[frame] = frameData;
                                    frameTimes[frame] = time;
                                }
                            } else {
                                PlaybackController.getInstance().writeBuffer(frameData, 0, size, time);
                            }
                        }

                        if (protocol == 7003)
                            menu.addItem(movieId, title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount, frames, frameTimes);
                    }
                }

                // After all items, the next canvas event is queued according to the protocol; 6301
                // queues two events in order.
                if (protocol == 6201)
                    VGirlCanvas.getInstance().queueEvent(717);
                else if (protocol == 7801)
                    VGirlCanvas.getInstance().queueEvent(501);
                else if (protocol == 6301) {
                    VGirlCanvas.getInstance().queueEvent(717);
                    VGirlCanvas.getInstance().queueEvent(400);
                } else if (protocol == 8001)
                    VGirlCanvas.getInstance().queueEvent(717);
                else if (protocol == 7101)
                    VGirlCanvas.getInstance().queueEvent(737);
                else if (protocol == 7003)
                    VGirlCanvas.getInstance().queueEvent(747);
                break;
            }

            // 6401 map image: an existing main screen only swaps its image, otherwise the current
            // screen is removed and a new one is opened for the map.
            case 6401: {
                int mapId = reader.readInt();
                reader.readLine();
                int imageSize = reader.readInt();
                int buildingCount = reader.readInt();
                System.out.println("6401: numberOfBuilding -> " + buildingCount);
                byte[] image = readBytes(imageSize);
                if (VGirlCanvas.getInstance().getMainScreen() != null) {
                    VGirlCanvas.getInstance().getMainScreen().loadMapImage(image);
                    VGirlCanvas.getInstance().queueEvent(727);
                } else {
                    VGirlCanvas.getInstance().removeScreen();
                    VGirlCanvas.getInstance().openScreen(mapId, buildingCount, image);
                }
                break;
            }

            // 6403 fills the map found by mapId. Each location has eleven numbers, a skipped line
            // and an image size, and its image bytes are present only when that size is above 0.
            case 6403: {
                int mapId = reader.readInt();
                int locationCount = reader.readInt();
                GameMap map = VGirlCanvas.getInstance().findScreen(mapId);
                String characterName = reader.readLine();
                String message = reader.readLine();
                System.out.println("[Character name: " + characterName + ", message: " + message + "]");
                map.setDialog(message, characterName);
                for (int location = 0; location < locationCount; location++) {
                    int locationId = reader.readInt();
                    String locationName = reader.readLine();
                    System.out.println("creating location " + locationName);
                    int x = reader.readInt();
                    int y = reader.readInt();
                    int width = reader.readInt();
                    int height = reader.readInt();
                    int state = reader.readInt();
                    int labelX = reader.readInt();
                    int labelY = reader.readInt();
                    int resetFlag = reader.readInt();
                    int locationKey = reader.readInt();
                    reader.readLine();
                    int imageSize = reader.readInt();
                    // Reset flag 1 clears the location's old events before the new building info
                    // and events are added.
                    if (resetFlag == 1)
                        map.clearEvents(locationKey);
                    byte[] image = null;
                    if (imageSize > 0)
                        image = readBytes(imageSize);
                    map.setBuildingInfo(locationId, locationName, x, y, width, height, labelX, labelY, resetFlag, state, locationKey, image);
                    int eventCount = reader.readInt();
                    System.out.println("numOfEvent " + eventCount);

                    // A numeric event key gives a code event, followed by one int and a skipped
                    // line. Any other key makes parseInt throw, and the catch reads a movie entry
                    // whose id is on the following line.
                    for (int event = 0; event < eventCount; event++) {
                        String eventKey = reader.readLine();
                        try {
                            map.addEvent(locationKey, Integer.parseInt(eventKey), reader.readInt());
                            reader.readLine();
                        } catch (Exception exception) {
                            String movieId = reader.readLine();
                            String title = reader.readLine();
                            String text = reader.readLine();
                            int frameType = reader.readInt();
                            int optionCount = checkCount(reader.readInt(), length);
                            int[] optionKeys = new int[optionCount];
                            int[] optionTargets = new int[optionCount];
                            String[] optionLabels = new String[optionCount];
                            int[] optionFlags = new int[optionCount];
                            for (int n = 0; n < optionCount; n++) {
                                optionKeys[n] = reader.readInt();
                                optionTargets[n] = reader.readInt();
                                optionLabels[n] = reader.readLine();
                                // A flag that cannot be read is left at 0, and reading continues
                                // with the next option.
                                try {
                                    optionFlags[n] = reader.readInt();
                                } catch (Exception exception2) {
                                }
                            }

                            System.out.println("adding movie " + movieId + " " + title);
                            map.addMovieEvent(locationKey, movieId, title, text, frameType, optionKeys, optionTargets, optionLabels, optionFlags, 0);
                        }
                    }
                }
                // Canvas mode 502 moves on to event 503; any other mode queues event 727.
                if (VGirlCanvas.getInstance().getMode() == 502)
                    VGirlCanvas.getInstance().queueEvent(503);
                else
                    VGirlCanvas.getInstance().queueEvent(727);
                break;
            }

            // 6405 updates one building's state on the shared map and restarts the map on the
            // current screen.
            case 6405: {
                int buildingId = reader.readInt();
                int buildingState = reader.readInt();
                GameMap.getInstance().setBuildingState(buildingId, buildingState);
                VGirlCanvas.getInstance().getCurrentScreen().startMap();
                break;
            }

            // 6601 passes a single status number to enterStage.
            case 6601: {
                int status = reader.readInt();
                VGirlCanvas.getInstance().enterStage(status);
                break;
            }

            case 7001:
            case 8501: {
                MiscMenu menu = null;
                // 7001 opens menu 747. 8501 opens menu 757 with a second argument of 0 when a main
                // screen exists and 2 when it does not.
                if (protocol == 7001) {
                    menu = VGirlCanvas.getInstance().openMenu(747, 0);
                } else if (protocol == 8501) {
                    if (VGirlCanvas.getInstance().getMainScreen() != null) {
                        menu = VGirlCanvas.getInstance().openMenu(757, 0);
                    } else {
                        menu = VGirlCanvas.getInstance().openMenu(757, 2);
                    }
                }
                reader.readLine();
                int imageSize = reader.readInt();
                int areaCount = checkCount(reader.readInt(), length);
                int[][] areas = new int[areaCount][2];
                int[] point = new int[2];
                // Each entry is four numbers; the first two fill its area row, and point ends up
                // holding the last two numbers of the final entry.
                for (int n = 0; n < areaCount; n++) {
                    areas[n][0] = reader.readInt();
                    areas[n][1] = reader.readInt();
                    point[0] = reader.readInt();
                    point[1] = reader.readInt();
                }

                // The image bytes are read only after all the numbers, matching the order of the
                // payload.
                menu.setImage(readBytes(imageSize), areas, point);
                break;
            }

            // 7201 and 10001 deliver named images. "splash", "loading" and "holeFill" are loaded,
            // other names consume their bytes and drop them, and the second number of each image
            // is skipped.
            case 7201:
            case 10001: {
                int imageCount = reader.readInt();

                for (int n = 0; n < imageCount; n++) {
                    String imageName = reader.readLine();
                    int size = reader.readInt();
                    reader.readInt();
                    byte[] image = readBytes(size);
                    if (imageName.equals("splash")) {
                        VGirlCanvas.getInstance().loadSplash(image, 0, size);
                        VGirlCanvas.getInstance().queueEvent(508);
                    } else if (imageName.equals("loading")) {
                        VGirlCanvas.getInstance().releaseSplash();
                        VGirlCanvas.getInstance().addLoadingFrame(image, 0, size);
                    } else if (imageName.equals("holeFill")) {
                        VGirlCanvas.getInstance().loadFrame(image, 0, size);
                    }
                }
                break;
            }

            // 7401: action 0 shows the next line as a message, action 1 ends the MIDlet, and any
            // other action does nothing.
            case 7401: {
                int action = reader.readInt();
                if (action == 0)
                    VGirlCanvas.getInstance().showMessage(reader.readLine());
                else if (action == 1)
                    VGirlMIDlet.getInstance().notifyDestroyed();
                break;
            }

            case 7901:
                // The cookie is kept across requests and is sent by every later run.
                sessionCookie = "JSESSIONID=" + reader.readLine();
                break;

            case 8401: {
                // The first long is skipped; the second is cast to int, so values outside the int
                // range wrap.
                reader.readLong();
                long countdown = reader.readLong();
                VGirlCanvas.getInstance().startCountdown((int) countdown);
                break;
            }

            // 8503 appends to the menu already open: a type above 0 adds a code item, otherwise a
            // text item, both labelled like "Coins : 5", and then event 757 is queued.
            case 8503: {
                MiscMenu menu = VGirlCanvas.getInstance().currentMenu();
                int itemCount = reader.readInt();
                for (int n = 0; n < itemCount; n++) {
                    String label = reader.readLine();
                    int amount = reader.readInt();
                    int type = reader.readInt();
                    int value = reader.readInt();
                    if (type > 0)
                        menu.addCodeItem(label + " : " + amount, type, value);
                    else
                        menu.addTextItem(label + " : " + amount, null);
                }

                VGirlCanvas.getInstance().queueEvent(757);
                break;
            }

            case 9101:
                // Detaching the worker first lets sendLaunchInfo store its request and start a new
                // thread; the old worker's finishRequest then sees that it has been replaced and
                // returns.
                stopThread();
                sendLaunchInfo();
                break;

            case 9201:
                // 9201 switches the canvas to mode 302 without clearing it.
                VGirlCanvas.getInstance().setModeNoClear(302);
                break;

            // 10101 action stage: per unit it reads six numbers, ten spawn numbers, and then ten
            // layout numbers for each edge, followed by image chunks and id-tagged streams from
            // the payload; the stage is started and its load finished last.
            case 10101: {
                int stageType = reader.readInt();
                int unitCount = reader.readInt();
                VGirlCanvas.getInstance().openActionGame((byte) stageType);
                for (int unit = 0; unit < unitCount; unit++) {
                    logMessage("MG#0");
                    int unitType = reader.readInt();
                    int startY = reader.readInt();
                    int width = reader.readInt();
                    int height = reader.readInt();
                    int startX = reader.readInt();
                    int life = reader.readInt();
                    logMessage("MG#1");
                    // The second and fifth numbers read (startY, startX) go to setUnitData in
                    // swapped positions.
                    StageBase.current().setUnitData(unitCount, unit, unitType, startX, width, height, startY, life);
                    // Java evaluates the arguments from left to right, so the ten reads reach the
                    // parameters in wire order.
                    StageBase.current().setSpawnData(unitCount, unit, reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
                    logMessage("MG#2");
                    int edgeCount = reader.readInt();
                    for (int edge = 0; edge < edgeCount; edge++) {
                        StageBase.current().setLayoutData(unitCount, edgeCount, unit, edge, reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt());
                    }
                }
                logMessage("MG#3");

                int imageBytes = 0;
                int chunkCount = reader.readInt();
                for (int chunk = 0; chunk < chunkCount; chunk++) {
                    reader.readLine();
                    int size = reader.readInt();
                    byte[] chunkData = readBytes(size);
                    StageBase.current().loadChunk(chunkData, chunkCount, chunk);
                    imageBytes += size;
                }

                logMessage("MGI#" + imageBytes);
                int streamBytes = 0;
                int streamCount = reader.readInt();
                for (int stream = 0; stream < streamCount; stream++) {
                    String streamId = reader.readLine();
                    int size = reader.readInt();
                    byte[] streamData = readBytes(size);
                    // The stream id is parsed from its line; a non-numeric id throws and fails the
                    // whole body.
                    StageBase.current().loadStream(streamData, Integer.parseInt(streamId), streamCount + 5);
                    streamBytes += size;
                }

                logMessage("MGS#" + streamBytes);
                StageBase.current().startStage((byte) stageType);
                StageBase.current().finishLoad((byte) 103);
                break;
            }

            // 10301 rebuilds the tabs of a composite mini-game: score 0, level from the packet,
            // and one MenuItem per tab with its options and frames.
            case 10301: {
                VGirlCanvas.getInstance().clearTabs();
                VGirlCanvas.getInstance().setScore(0);

                int level = reader.readInt();
                VGirlCanvas.getInstance().setLevel(level);
                reader.readLine();
                int tabCount = reader.readInt();

                for (int tab = 0; tab < tabCount; tab++) {
                    int tabId = reader.readInt();
                    reader.readLine();
                    String title = reader.readLine();
                    String text = reader.readLine();
                    String caption = reader.readLine();
                    if (caption.equals("null"))
                        caption = "";
                    int frameType = reader.readInt();
                    int optionCount = checkCount(reader.readInt(), length);
                    int[] optionKeys = new int[optionCount];
                    int[] optionTargets = new int[optionCount];
                    String[] optionLabels = new String[optionCount];
                    int[] optionFlags = new int[optionCount];
                    for (int n = 0; n < optionCount; n++) {
                        optionKeys[n] = reader.readInt();
                        optionTargets[n] = reader.readInt();
                        optionLabels[n] = reader.readLine();
                        optionFlags[n] = reader.readInt();
                    }

                    int frameCount = checkCount(reader.readInt(), length);
                    MenuItem item = new MenuItem(0, tabId, "compositeminigame");
                    item.addFrames(title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                    // The first tab is also loaded into playback so that it can play at once;
                    // later tabs keep their frames only in their MenuItem.
                    if (tab == 0)
                        PlaybackController.getInstance().loadIntro(title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                    for (int frame = 0; frame < frameCount; frame++) {
                        reader.readLine();
                        int size = reader.readInt();
                        int time = reader.readInt();
                        byte[] frameData = readBytes(size);
                        item.loadImage(frameData, 0, size, time);
                        if (tab == 0)
                            PlaybackController.getInstance().writeBuffer(frameData, 0, size, time);
                    }

                    VGirlCanvas.getInstance().putTab(item);
                }

                // Once every tab is in place, event 501 is queued.
                VGirlCanvas.getInstance().queueEvent(501);
                break;
            }

            // 10401 cloth game: the layout is fixed per type. Each image is a skipped line, a size
            // read inside readBytes(reader.readInt()), the bytes, and one trailing int. Type 3 has
            // two stacks of 3 and 4 pieces, types 2 and 1 have one stack of 3, and any other type
            // reads only the two leading numbers.
            case 10401: {
                int gameType = reader.readInt();
                reader.readInt();
                BaseGame clothGame;
                if (gameType == 3) {
                    reader.readLine();
                    clothGame = VGirlCanvas.getInstance().createClothGameSimple(readBytes(reader.readInt()), gameType);
                    reader.readInt();
                    var stack = clothGame.addStack(3, false);
                    reader.readLine();
                    stack.load(0, readBytes(reader.readInt()), new int[]{36, 1}, 1);
                    reader.readInt();
                    reader.readLine();
                    stack.load(1, readBytes(reader.readInt()), new int[]{36, 50}, 1);
                    reader.readInt();
                    reader.readLine();
                    stack.load(2, readBytes(reader.readInt()), new int[]{47, 96}, 1);
                    reader.readInt();
                    var secondStack = clothGame.addStack(4, false);
                    reader.readLine();
                    secondStack.load(0, readBytes(reader.readInt()), new int[]{106, 11}, 1);
                    reader.readInt();
                    reader.readLine();
                    secondStack.load(1, readBytes(reader.readInt()), new int[]{96, 29}, 1);
                    reader.readInt();
                    reader.readLine();
                    secondStack.load(2, readBytes(reader.readInt()), new int[]{97, 55}, 1);
                    reader.readInt();
                    reader.readLine();
                    secondStack.load(3, readBytes(reader.readInt()), new int[]{105, 97}, 1);
                    reader.readInt();
                    VGirlCanvas.getInstance().setModeNoClear(760);
                } else if (gameType == 2) {
                    reader.readLine();
                    clothGame = VGirlCanvas.getInstance().createClothGame(readBytes(reader.readInt()), gameType);
                    reader.readInt();
                    var stack = clothGame.addStack(3, true);
                    reader.readLine();
                    stack.load(0, readBytes(reader.readInt()), new int[]{71, 12}, 3);
                    reader.readInt();
                    reader.readLine();
                    stack.load(1, readBytes(reader.readInt()), new int[]{60, 34}, 3);
                    reader.readInt();
                    reader.readLine();
                    stack.load(2, readBytes(reader.readInt()), new int[]{69, 113}, 3);
                    reader.readInt();
                    VGirlCanvas.getInstance().setModeNoClear(760);
                } else if (gameType == 1) {
                    reader.readLine();
                    clothGame = VGirlCanvas.getInstance().createClothGame(readBytes(reader.readInt()), gameType);
                    reader.readInt();
                    var stack = clothGame.addStack(3, true);
                    reader.readLine();
                    stack.load(0, readBytes(reader.readInt()), new int[]{65, 9}, 4);
                    reader.readInt();
                    reader.readLine();
                    stack.load(1, readBytes(reader.readInt()), new int[]{59, 36}, 4);
                    reader.readInt();
                    reader.readLine();
                    stack.load(2, readBytes(reader.readInt()), new int[]{49, 67}, 4);
                    reader.readInt();
                    VGirlCanvas.getInstance().setModeNoClear(760);
                }
                break;
            }

            case 10501: {
                int groupCount = reader.readInt();
                // Mode 770 is set before the options are filled in.
                VGirlCanvas.getInstance().setModeNoClear(770);
                for (int group = 0; group < groupCount; group++) {
                    String groupName = reader.readLine();
                    // Each group always has exactly 10 options of two numbers and two lines, read
                    // from left to right.
                    for (int option = 0; option < 10; option++) {
                        VGirlCanvas.getInstance().getChoicePanel().setOption(groupName, group, option, reader.readInt(), reader.readInt(), reader.readLine(), reader.readLine());
                    }
                }
                break;
            }

            // 10503 loads choice-panel images by id; a skipped line and one number come before
            // each image's bytes.
            case 10503: {
                ChoicePanel panel = VGirlCanvas.getInstance().getChoicePanel();
                int imageCount = reader.readInt();
                for (int n = 0; n < imageCount; n++) {
                    int imageId = reader.readInt();
                    reader.readLine();
                    int size = reader.readInt();
                    reader.readInt();
                    panel.loadImage(imageId, readBytes(size));
                }
                break;
            }

            // 10601 fills arcade menu 780 with one line and two numbers per item, turns on arcade
            // mode and queues its event.
            case 10601: {
                MiscMenu menu = VGirlCanvas.getInstance().openMenu(780, 0);
                int itemCount = reader.readInt();
                for (int n = 0; n < itemCount; n++) {
                    menu.addCodeItem(reader.readLine(), reader.readInt(), reader.readInt());
                }

                VGirlCanvas.getInstance().setArcadeMode(true);
                VGirlCanvas.getInstance().queueEvent(780);
                break;
            }

            // 10701 sequence game: it opens the game with a round count, loads image chunks, calls
            // onRoundUpdate, loads streams, and then reads seven numbers per item for every round.
            case 10701: {
                int stageType = reader.readInt();
                int roundCount = reader.readInt();
                VGirlCanvas.getInstance().openSequenceGame((byte) stageType, roundCount);
                int imageBytes = 0;
                int chunkCount = reader.readInt();
                for (int chunk = 0; chunk < chunkCount; chunk++) {
                    reader.readLine();
                    int size = reader.readInt();
                    byte[] chunkData = readBytes(size);
                    SequenceGame.getInstance().loadChunk(chunkData, chunkCount, chunk);
                    imageBytes += size;
                }

                SequenceGame.getInstance().onRoundUpdate();
                logMessage("MGI#" + imageBytes);
                int streamCount = reader.readInt();
                int streamBytes = 0;
                for (int stream = 0; stream < streamCount; stream++) {
                    String streamId = reader.readLine();
                    int size = reader.readInt();
                    byte[] streamData = readBytes(size);
                    SequenceGame.getInstance().loadStream(streamData, Integer.parseInt(streamId), streamCount + 5);
                    streamBytes += size;
                }

                logMessage("MGS#" + streamBytes);
                for (int round = 0; round < roundCount; round++) {
                    int itemCount = reader.readInt();
                    for (int n = 0; n < itemCount; n++) {
                        int itemX = reader.readInt();
                        int itemY = reader.readInt();
                        int time = reader.readInt();
                        int width = reader.readInt();
                        int height = reader.readInt();
                        int kind = reader.readInt();
                        int stackId = reader.readInt();
                        // The item's stack id is resolved through getStack, and the item's time is
                        // passed again as the third argument of addItem.
                        SequenceGame.getInstance().addItem(round, new SequenceItem(itemX, itemY, time, width, height, kind, SequenceGame.getInstance().getStack(stackId)), time);
                    }
                }

                SequenceGame.getInstance().finishLoad((byte) 103);
                break;
            }

            // 10801 works like 10301 but sets the level to 0 and has no level field or skipped
            // line before the tab count.
            case 10801: {
                VGirlCanvas.getInstance().clearTabs();
                VGirlCanvas.getInstance().setScore(0);
                VGirlCanvas.getInstance().setLevel(0);
                int tabCount = reader.readInt();
                for (int tab = 0; tab < tabCount; tab++) {
                    int tabId = reader.readInt();
                    reader.readLine();
                    String title = reader.readLine();
                    String text = reader.readLine();
                    String caption = reader.readLine();
                    if (caption.equals("null"))
                        caption = "";
                    int frameType = reader.readInt();
                    // one extra slot for the appended "Quit" option
                    int optionCount = checkCount(reader.readInt(), length) + 1;
                    int[] optionKeys = new int[optionCount];
                    int[] optionTargets = new int[optionCount];
                    String[] optionLabels = new String[optionCount];
                    int[] optionFlags = new int[optionCount];
                    for (int n = 0; n < optionCount - 1; n++) {
                        optionKeys[n] = reader.readInt();
                        optionTargets[n] = reader.readInt();
                        optionLabels[n] = reader.readLine();
                        optionFlags[n] = reader.readInt();
                    }

                    optionKeys[optionCount - 1] = 32;
                    optionTargets[optionCount - 1] = 32;
                    optionLabels[optionCount - 1] = "Quit";
                    optionFlags[optionCount - 1] = 32;
                    int frameCount = checkCount(reader.readInt(), length);
                    MenuItem item = new MenuItem(0, tabId, "compositeminigame");
                    item.addFrames(title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                    if (tab == 0)
                        PlaybackController.getInstance().loadIntro(title, text, caption, frameType, optionKeys, optionTargets, optionLabels, optionFlags, frameCount);
                    for (int frame = 0; frame < frameCount; frame++) {
                        reader.readLine();
                        int size = reader.readInt();
                        int time = reader.readInt();
                        byte[] frameData = readBytes(size);
                        item.loadImage(frameData, 0, size, time);
                        if (tab == 0)
                            PlaybackController.getInstance().writeBuffer(frameData, 0, size, time);
                    }

                    VGirlCanvas.getInstance().putTab(item);
                }

                // Once every tab is in place, event 717 is queued.
                VGirlCanvas.getInstance().queueEvent(717);
                break;
            }

            default:
                break;
        }

        // Reached only when the packet was handled without an exception.
        markLastLogFinished();
    }
}
