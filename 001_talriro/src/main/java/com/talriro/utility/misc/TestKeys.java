/*
 * Opens a Swing window holding one text field. It reads key strokes and their string forms for the
 * key oCheieCareNuExista from a Localization built with "utility", and prints each pair. For each
 * stroke it attaches a key listener that prints any press matching that stroke.
 */
package com.talriro.utility.misc;

import com.talriro.utility.Localization;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class TestKeys extends JPanel {
	private static final long		serialVersionUID	= 0L;
	
	private JTextField	tx					= null;
	
	public TestKeys() {
		tx = new JTextField();
		tx.setPreferredSize(new Dimension(300, 50));
		add(tx);
	}
	
	public void testGetAccelerators() {
		Localization loc = new Localization("utility");
		KeyStroke defaultOfflineKS = KeyStroke.getKeyStroke(KeyEvent.VK_O, 0);
		// The O key with no modifiers is the default here. The loop indexes kss and strAccs with
		// the same i, so strAccs must be at least as long as kss.
		KeyStroke[] kss = loc.getAccelerators("oCheieCareNuExista", defaultOfflineKS);
		String[] strAccs = loc.getStringAccelerators("oCheieCareNuExista", "O");
		for (int i = 0; i < kss.length; i++) {
			String result = "char = " + strAccs[i] + "; " + "code = " + kss[i].getKeyCode() + "; "
					+ "modif = " + kss[i].getModifiers();
			System.out.println(result + "\n");
			// Each call adds another listener to the same field, so a press that matches several
			// strokes prints once per match.
			testAccelerator(tx, kss[i]);
		}
	}
	
	private void testAccelerator(final JTextField aTx, final KeyStroke ks) {
		aTx.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The key code and the whole modifier mask must both equal the stroke's. With the
				// default O stroke (modifiers 0), Shift+O prints nothing.
				if (e.getKeyCode() == ks.getKeyCode() && e.getModifiers() == ks.getModifiers())
					System.out.println("e.getKeyCode() = " + e.getKeyCode() + " " + "e.getModifiers() = "
							+ e.getModifiers());
			}
		});
	}
	
	
	public static void main(String[] args) {
		TestKeys pn = new TestKeys();
		JFrame f = new JFrame();
		f.getContentPane().add(pn);
		f.pack();
		f.setVisible(true);
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		pn.testGetAccelerators();
	}
	
}
