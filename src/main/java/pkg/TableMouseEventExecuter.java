/*
 * Forwards table mouse clicks to the owning TwGUI's executeMouseClickEvent, and logs hyperlink
 * events to standard output without acting on them.
 */
package pkg;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * TableのMouseListener(ImageLinkも含む)<br/>
 */
class TableMouseEventExecuter extends MouseAdapter implements MouseListener,HyperlinkListener {

	//親GUI
	private TwGUI gui;

	/**
	 * Being private, this constructor leaves callers only the TwGUI one, whose reference
	 * mouseClicked dereferences.
	 */
	private TableMouseEventExecuter(){}

	public TableMouseEventExecuter(TwGUI _gui) {
		this.gui = _gui;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
		gui.executeMouseClickEvent(e);
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		System.out.println("receive Hyperlink event - TableMouseEventExecuter");
		System.out.println(e.getURL());
	}
}
