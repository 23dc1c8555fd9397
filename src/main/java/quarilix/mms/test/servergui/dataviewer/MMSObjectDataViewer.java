/*
 * Shows a byte array in a window using a ByteTableModel, with a button that switches the table
 * between hex and character view. The frame's own data and characterView fields are separate from
 * the model. Changing them after construction does not affect the table. main opens the viewer on
 * a short sample array.
 */
package quarilix.mms.test.servergui.dataviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class MMSObjectDataViewer extends JFrame {
	
	private JButton button;
	
	private JPanel buttonPanel;
	private JScrollPane tableScrollPane;
	private JTable table;
	private byte[] data;
	private boolean characterView;
	private ByteTableModel model;

	public MMSObjectDataViewer(String title, byte[] data) {
		super(title);
		// The data must be set before initComponents, because the model is built from getData(); a
		// null array would make getRowCount throw.
		setData(data);
		initComponents();
	}
	private void initComponents() {
		buttonPanel = new JPanel();
        button = new JButton();
        tableScrollPane = new JScrollPane();
        table = new JTable();

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        button.setText("Change View");
        buttonPanel.add(button);
        button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This toggles the model's flag, not this frame's characterView field.
				model.setCharacterView(!model.isCharacterView());
			}
        });
        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
        
        model = new ByteTableModel(getData());
        table.setModel(model);
        tableScrollPane.setViewportView(table);

        getContentPane().add(tableScrollPane, java.awt.BorderLayout.CENTER);

        pack();
	}

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		// Hides the frame and then releases its native window resources.
		setVisible(false);
		dispose();
	}

	public static void main(String[] args) {
		// These 10 sample bytes give two rows, with the second row showing two bytes and six blank
		// cells.
		byte[] data = { 0x0, (byte)0xFA, (byte)0x8B, 0x41, 0x4C, 0x45, 0x58, (byte)0x00, (byte)0xFF, '2'};
		new MMSObjectDataViewer("This is a test", data).show();
	}
	public byte[] getData() {
		return data;
	}
	/**
	 * This only stores the array; a table that already exists keeps the model built in
	 * initComponents.
	 */
	public void setData(byte[] data) {
		this.data = data;
	}
	public boolean isCharacterView() {
		return characterView;
	}
	/**
	 * This only stores the flag; the table follows the model's flag, set by the button.
	 */
	public void setCharacterView(boolean characterView) {
		this.characterView = characterView;
	}

}
