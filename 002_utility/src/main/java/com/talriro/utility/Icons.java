package com.talriro.utility;

import java.net.URL;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * The Utility Icons class. This class loads icon resources and caches them.
 * 
 */
public final class Icons {

  /**
   * Collection of cached icons. Use a hash table, because some icons are accessed extremely often.
   */
  public static Hashtable<String, ImageIcon> iconTable;

  /**
   * File extension for PNG images.
   */
  public static final String PNG_EXT = ".png";

  /**
   * File extension for GIF images.
   */
  public static final String GIF_EXT = ".gif";

  /**
   * Enum for toggle state.
   * 
   */
  public static enum ToggleState {
    /**
     * Selected toggle state.
     */
    SELECTED("_sel"),
    /**
     * Unselected toggle state.
     */
    UNSELECTED("_unsel");

    private String extension;

    private ToggleState(String anExtension) {
      extension = anExtension;
    }

    /**
     * Getter method.
     * 
     * @return the extension
     */
    public String getExt() {
      return extension;
    }
  }

  /**
   * Enum for icon state.
   * 
   */
  public static enum State {
    /**
     * Enabled.
     */
    ENABLED("_ena"),
    /**
     * Disabled.
     */
    DISABLED("_dis");

    private String extension;

    /**
     * Private ctor.
     * 
     * @param anExtension
     *          the extension
     */
    private State(String anExtension) {
      extension = anExtension;
    }

    /**
     * Getter method.
     * 
     * @return the extension
     */
    public String getExt() {
      return extension;
    }
  }

  /**
   * Enum for icon size.
   * 
   */
  public static enum Size {
    /**
     * Small size.
     */
    SMALL("_small"),
    /**
     * Medium size.
     */
    MEDIUM("_medium");

    private String extension;

    /**
     * Private ctor.
     * 
     * @param anExtension
     *          the extension
     */
    private Size(String anExtension) {
      extension = anExtension;
    }

    /**
     * Getter method.
     * 
     * @return the extension
     */
    public String getExt() {
      return extension;
    }
  }

  /**
   * Utility method to retrieve an icon from the "images" resource path relative to the given class. Make sure to specify
   * only an icon's base name, e.g. "icon_base_name". iconsize and state is currently not supported.
   * 
   * @param clazz
   *          the relative class for the resource, e.g. this.class
   * @param anIconName
   *          the icon name, possibly with a package prefix which is stripped off
   * @param anExtension
   *          the file extension, defaults to .gif if null
   * @return the icon image
   */
  public static ImageIcon getIcon(Class<?> clazz, String anIconName, String anExtension) {

    // check clazz
    if (clazz == null) {
      return null;
    }

    // check icon name
    if (anIconName == null) {
      return null;
    }

    // prepare icon extension
    String extension = anExtension;
    if (extension == null) {
      extension = GIF_EXT;
    }

    // create the icon hash table, if need be
    if (iconTable == null) {
      // The table is created on first use and shared by all callers. Hashtable synchronizes each
      // get and put on its own.
      iconTable = new Hashtable<String, ImageIcon>();
    }

    // Work with simple icon name, strip off any package prefix.
    String iconName = anIconName;
    // Everything up to the last dot is removed, e.g. "com.x.open" gives "open", so a name like
    // "open.v2" becomes "v2".
    iconName = iconName.substring(iconName.lastIndexOf('.') + 1);

    // form the resource path
    String path = "images/" + iconName;

    // get icon
    ImageIcon icon_nosel = null;

    // create only non-selected icon name
    String noselName = path + extension;
    // The path is relative to the class's package, so the key holds the package too.
    String key = clazz.getPackageName() + '/' + noselName;

    // look it up in the hash table
    if (iconTable.containsKey(key)) {
      icon_nosel = iconTable.get(key);
    }
    else {
      URL url = clazz.getResource(noselName);
      // Missing resources are not cached, so each later call looks them up again and again returns
      // null.
      if (url != null) {
        icon_nosel = new ImageIcon(url);
        iconTable.put(key, icon_nosel);
      }
    }

    // return icon
    return icon_nosel;
  }

  /**
   * Utility method to retrieve an icon from the "images" resource path relative to the given class. A PNG image is tried
   * first, then a GIF image. Make sure to specify only an icon's base name, e.g. "icon_base_name".
   * 
   * @param clazz
   *          the relative class for the resource, e.g. this.class
   * @param iconName
   *          the icon name
   * 
   * @return the icon image
   */
  public static ImageIcon getIcon(Class<?> clazz, String iconName) {
    // Each lookup caches under its own extension, so a PNG and a GIF of the same name can both be
    // cached.
    ImageIcon pngIcon = getIcon(clazz, iconName, PNG_EXT);
    if (pngIcon != null) {
      return pngIcon;
    }

    return getIcon(clazz, iconName, GIF_EXT);
  }

  /**
   * Utility method to retrieve an icon from the "images" resource path relative to the given class. Make sure to specify
   * only an icon's base name, e.g. "icon_base_name".
   * 
   * @param clazz
   *          the relative class for the resource, e.g. this.class
   * @param iconBaseName
   *          the base icon name
   * @param size
   *          the icon size
   * @param state
   *          the icon's state
   * @param toggleState
   *          the icon's toggle state, only used for enabled icons
   * 
   * @return the icon image
   */
  public static ImageIcon getIcon(Class<?> clazz, String iconBaseName, Size size, State state, ToggleState toggleState) {

    // prepare icon name extension
    String iconExtension = null;
    if (size != null) {
      iconExtension = size.getExt();
    }

    if (state != null) {
      // Suffixes are always joined in the order size, state, toggle, e.g. MEDIUM, ENABLED,
      // SELECTED gives "base_medium_ena_sel".
      iconExtension = (iconExtension == null ? "" : iconExtension) + state.getExt();
    }

    if (toggleState != null) {
      // The toggle suffix applies only to ENABLED. State is then non-null, so iconExtension is
      // never null here.
      if (state == State.ENABLED) {
        iconExtension = iconExtension + toggleState.getExt();
      }
    }

    String iconCompleteName = null;
    // Without size and state the name stays null, and the lookup returns null even if a plain base
    // icon exists.
    if (iconExtension != null) {
      iconCompleteName = iconBaseName + iconExtension;
    }

    // get the icon
    return getIcon(clazz, iconCompleteName);
  }

}
