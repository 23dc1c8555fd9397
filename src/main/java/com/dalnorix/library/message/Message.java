/*
 * Abstract message contract extended by GsonMessage and InternalMessage: ID, body, source, session
 * ID, two sequence numbers, and a JSON dump to a stream.
 */
package com.dalnorix.library.message;

import java.io.OutputStream;

abstract public class Message {
    abstract public String getID();

    abstract public String getBody();

    abstract public String getSrc();

    abstract public String getSessionId();

    abstract public long getCSeq();

    abstract public long getSSeq();

    abstract public void setCSeq(long cseq);

    abstract public void setSSeq(long cseq);

    abstract public void dump(OutputStream os);
}
