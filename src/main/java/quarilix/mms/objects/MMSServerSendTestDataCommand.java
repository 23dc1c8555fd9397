/*
 * Server command 0x15, which carries a client ID and a block of test data. The body is nine ints
 * with the ID as the fifth, followed by the test data. writeData emits fixed values for the other
 * eight ints.
 */
package quarilix.mms.objects;

import java.io.IOException;

import quarilix.mms.io.LittleEndianDataInputStream;
import quarilix.mms.io.LittleEndianDataOutputStream;

public class MMSServerSendTestDataCommand extends MMSServerCommand {

    private byte[] testData;
    private int clientId;

    public MMSServerSendTestDataCommand() {
        setErrorCode(0);
    }
    
    public int getCommandCode() {
        return 0x0015;
    }

    protected void readData(LittleEndianDataInputStream in) throws IOException {
        ignoreInt(in);
        ignoreInt(in);
        ignoreInt(in);
        ignoreInt(in);
        setClientId(in.readInt());
        ignoreInt(in);
        ignoreInt(in);
        ignoreInt(in);
        ignoreInt(in);
        // The header length counts 24 header bytes plus the 4-byte error code (28) plus the nine
        // ints (36). A length of 100 therefore leaves 36 bytes of test data.
        long testDataLength = getLength() - 36 - 28;
        // A negative size or one larger than the bytes available is rejected before the array is
        // allocated.
        if (testDataLength < 0 || testDataLength > in.available()) {
            throw new IOException("Bad test data length: " + testDataLength);
        }
        byte[] testData = new byte[(int) testDataLength];
        in.read(testData);
        setTestData(testData);
    }

	protected void writeData(LittleEndianDataOutputStream out) throws IOException {
		out.writeInt(0xf0f0f0f1);
		out.writeInt(8);
		out.writeInt(1);
		out.writeInt(0x00010000);
		out.writeInt(getClientId());
		out.writeInt(0);
		out.writeInt(1);
		out.writeInt(0);
		out.writeInt(0);
		out.write(getTestData());
	}
	
	public byte[] getTestData() {
		return testData;
	}
	public void setTestData(byte[] testData) {
		this.testData = testData;
	}
	public String toSubString() {
		return "ID: " + getClientId();
	}
	public int getClientId() {
		return clientId;
	}
	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
}
