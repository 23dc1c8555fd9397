/*
 * Checks the data viewer's table model: ten bytes fill two rows of eight, column 0 holds the row's
 * offset in four hex digits, and column c shows the byte at row * 8 + c - 1.
 */
package quarilix.mms.test.servergui.dataviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteTableModelTest {

	/**
	 * The data viewer's table, with the bytes MMSObjectDataViewer.main shows, in hex and in
	 * characters.
	 */
	@Test
	public void showsBytesInHexAndCharacters() {
		byte[] data = { 0x0, (byte)0xFA, (byte)0x8B, 0x41, 0x4C, 0x45, 0x58, (byte)0x00, (byte)0xFF, '2'};
		ByteTableModel model = new ByteTableModel(data);
		assertEquals(2, model.getRowCount());
		assertEquals(9, model.getColumnCount());
		assertEquals("0008", model.getValueAt(1, 0));
		assertEquals("41", model.getValueAt(0, 4));
		assertEquals("FF", model.getValueAt(1, 1));
		// Row 1, column 3 is offset 8 + 2 = 10, past the ten bytes, so the cell is empty.
		assertEquals("", model.getValueAt(1, 3));
		model.setCharacterView(true);
		assertEquals("A", model.getValueAt(0, 4));
		assertEquals("FA", model.getValueAt(0, 2));
		assertEquals("2", model.getValueAt(1, 2));
	}
}
