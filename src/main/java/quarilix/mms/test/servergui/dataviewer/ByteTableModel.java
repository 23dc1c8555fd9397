/*
 * Presents a byte array as a read-only hex dump with 8 bytes per row. Column 0 shows the row's
 * starting offset; columns 1 to 8 show bytes in hex, or as characters in character view. Changing
 * the view or the data fires table events so an attached JTable redraws.
 */
package quarilix.mms.test.servergui.dataviewer;

import javax.swing.table.AbstractTableModel;

public class ByteTableModel extends AbstractTableModel {

	private boolean characterView;
	private byte[] data;

	public ByteTableModel(byte[] data) {
		setData(data);
	}
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public int getColumnCount() {
		return 9;
	}
	public String getColumnName(int column) {
		return (column == 0)?"":"" + (column - 1);
	}

	public int getRowCount() {
		// Ceiling division: 10 bytes give one full row plus one partial row, 2 in all; an empty
		// array gives 0 rows.
		int rows = data.length / 8;
		if (data.length % 8 != 0) {
			rows++;
		}
		return rows;
	}

	public Object getValueAt(int row, int col) {
		String s;
		if (col == 0) {
			// Only the low 16 bits of the offset are shown as four hex digits; for example, row 40
			// is offset 320, shown as "0140".
			int offset = row * 8;
			byte lsb = (byte) (offset & 0xFF);
			byte msb = (byte) ((offset >> 8) & 0xFF);
			s = byteToHex(msb) + byteToHex(lsb);
		}
		else {
			// For example, row 1 column 3 is index 10; cells past the end of the data in the last
			// row are blank.
			int pos = (row * 8) + (col - 1);
			if (pos < data.length) {
				byte b = data[pos];
				s = (isCharacterView())?byteToChar(b):byteToHex(b);
			}
			else {
				s = "";
			}
		}
		return s;
	}

	private String byteToChar(byte b) {
		String s;
		// Bytes 32 to 127 are shown as characters; control bytes and negative bytes (0x80 to 0xFF)
		// fall back to hex.
		if (b >= 32 && b < 128) {
			s = ""+((char)b);
		}
		else {
			s = byteToHex(b);
		}
		return s;
	}
	
	private String byteToHex(byte b) {
		char[] c = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		// For example, (byte)0xFA is -6, giving 250, high nibble 15 and low nibble 10, so "FA".
		int i = (b < 0)?(b + 256):b;
		int lsc = i & 15;
		int msc = (i >> 4) & 15;
		return "" + c[msc] + c[lsc];
	}
    public boolean isCellEditable(int row, int col) {
    		return false;
    	}
	public void setValueAt(Object obj, int row, int col) {
	}
	public boolean isCharacterView() {
		return characterView;
	}
	public void setCharacterView(boolean characterView) {
		this.characterView = characterView;
		super.fireTableDataChanged();
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
		// The structure event comes first so the table rebuilds its columns before reloading the
		// cells.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

}
