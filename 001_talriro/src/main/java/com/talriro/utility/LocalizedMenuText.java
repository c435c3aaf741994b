package com.talriro.utility;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/*
 * Localized Text for Menu depending on locale
 *  all data is mandatory and the user of the class is to be
 *  sure that a proper menu(menuEntry) is associated to this
 *  LocalizedMenuText
 */

public class LocalizedMenuText {

	/**
	 * Types 0-3 are built by createLocalizedMenu and types 4-7 by createLocalizedButton. A type
	 * from the other range yields null there.
	 */
	public static final int MENU = 0;

	public static final int MENU_ITEM = 1;

	public static final int CHECK_BOX_MENU = 2;

	public static final int RADIO_BUTTON_MENU = 3;

	public static final int TOGGLE_BUTTON = 4;

	public static final int BUTTON = 5;

	public static final int RADIO_BUTTON = 6;

	public static final int CHECK_BOX = 7;

	private int type;

	private String label;

	private char mnemonic;

	private String toolTip;

	private String accelerator;

	private ImageIcon icon;

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon( ImageIcon theIcon ) {
		icon = theIcon;
	}

	public LocalizedMenuText( String theMenuLabel, char theMne, String theToolTip, String theAcc, int theType ) {
		label = theMenuLabel;
		mnemonic = theMne;
		toolTip = theToolTip;
		accelerator = theAcc;
		type = theType;
	}

	public LocalizedMenuText( String theMenuLabel, char theMne, String theToolTip, String theAcc, ImageIcon theIcon, int theType ) {
		label = theMenuLabel;
		mnemonic = theMne;
		toolTip = theToolTip;
		accelerator = theAcc;
		icon = theIcon;
		type = theType;
	}


	/**
	 * @return Returns the label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * @return Returns the mnemonic.
	 */
	public char getMnemonic() {
		return mnemonic;
	}

	/**
	 * @return Returns the toolTip.
	 */
	public String getToolTip() {
		return toolTip;
	}

	/**
	 * @return Returns the accelerator.
	 */
	public String getAccelerator() {
		return accelerator;
	}

	public KeyStroke[] getKeyStroke() {
		// Always a one-element array whose element is null if the accelerator does not parse. A
		// null accelerator fails inside adjustmentsForKeyStroke.
		return new KeyStroke[] {KeyStroke.getKeyStroke( Localization.adjustmentsForKeyStroke( getAccelerator() ) )};
	}

	public int getType() {
		return type;
	}

	/**
	 * 	Creates a menu item of this entry's type with the
	 *  localized texts associated to it
	 * @return the menu item, or null for a non-menu type
	 */
	JMenuItem createLocalizedMenu() {
		JMenuItem menu = null;

		switch ( getType() ) {
			case MENU:
				// Swing does not allow accelerators on a JMenu, so none is set for this type.
				menu = new JMenu( getLabel() );
				break;
			case MENU_ITEM:
				menu = new JMenuItem( getLabel() );
				// The accelerator must already be in KeyStroke.getKeyStroke syntax. A null or
				// unparseable string gives a null stroke, which means no accelerator.
				menu.setAccelerator( KeyStroke.getKeyStroke( getAccelerator() ) );
				break;
			case CHECK_BOX_MENU:
				menu = new JCheckBoxMenuItem( getLabel() );
				menu.setAccelerator( KeyStroke.getKeyStroke( getAccelerator() ) );
				break;
			case RADIO_BUTTON_MENU:
				menu = new JRadioButtonMenuItem( getLabel() );
				menu.setAccelerator( KeyStroke.getKeyStroke( getAccelerator() ) );
				break;
			default:
				break;
		}
		if ( menu != null ) {
			// Icon, mnemonic and tooltip are set for every menu kind. A null icon or tooltip
			// leaves none shown.
			menu.setIcon( getIcon() );
			menu.setMnemonic( getMnemonic() );
			menu.setToolTipText( getToolTip() );
		}
		return menu;
	}

	/**
	 * 	Creates a button of this entry's type with the
	 *  localized texts associated to it
	 * @return the button, or null for a non-button type
	 */
	AbstractButton createLocalizedButton() {
		AbstractButton aButton = null;
		switch ( getType() ) {
			case TOGGLE_BUTTON:
				aButton = new JToggleButton( getLabel() );
				break;
			case BUTTON:
				aButton = new JButton( getLabel() );
				break;
			case RADIO_BUTTON:
				aButton = new JRadioButton( getLabel() );
				break;
			case CHECK_BOX:
				aButton = new JCheckBox( getLabel() );
				break;
			default:
				break;
		}

		if ( aButton != null ) {
			// Buttons take no accelerator, only mnemonic, tooltip and icon.
			aButton.setMnemonic( getMnemonic() );
			aButton.setToolTipText( getToolTip() );
			aButton.setIcon( getIcon() );
		}

		return aButton;
	}

}
