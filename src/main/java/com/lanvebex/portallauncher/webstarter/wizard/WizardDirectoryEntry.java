package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 *
 * This entry class defines
 * <li> getEditor() returns a text field and a browse button to select the directory; both are disabled when the entry is not editable.
 *
 * @see WizardEntry
 */
public class WizardDirectoryEntry extends WizardEntry implements ActionListener
{
	private String dir;
	private TextField tf;		// text field for directory name
	private Button browseBut;	// browse button to bring up the FileSelector

	/**
	 * Construct a directory entry.
	 * @see WizardEntry
	 */
	public WizardDirectoryEntry(Object userdata, String name, String q) {
		super(userdata, name, q);
    }
    
    /*
     * Construct a directory entry.
     */
    public WizardDirectoryEntry(Object userdata, String name, String q, String dir) {
    	this(userdata, name, q);
    	this.dir = dir;
    }
	
	/**
	 * Once an editor exists, the text field wins, so text typed but not yet confirmed is returned.
	 */
	public String getValue() {
		if (tf != null) {
			return tf.getText();
		}
		return dir;
	}
    
    public void setValue(String value) {
		// Strips only one trailing separator. For example, "/opt/app/" becomes "/opt/app".
		if (value != null && value.endsWith(File.separator)) {
			value = value.substring(0,value.length()-1);  // remove the terminating separator
		}        
		dir = value;	// set the local value
		// The field is updated only when its text differs, which avoids rewriting what the user
		// already sees.
		if (tf != null && !tf.getText().equals(value)) {
			tf.setText(value);
		}    	
    }
    
    /*
     * The displayable value is the directory itself.
     */
    public String getDisplayableValue() {
        return getValue();
    }
	
    /*
     * Overrides WizardEntry.getEditor().
     */
    public Component getEditor()
	{
    	Container c = new Panel();
    	c.setLayout(new FlowLayout());	// default flow layout with centered alignment
    	// Each call builds a new editor. Text from the previous field is carried over before that
    	// field is replaced.
    	dir = getValue();	// keep what was typed in the former editor
	    tf = new TextField(20);
		tf.setText(dir);
		browseBut = new Button(Language.getInstance().getWidgetString("wizard.directoryentry.browse"));
	    c.add(tf);
	    c.add(browseBut);
	    // Listeners are attached only when the entry is editable, so a read-only editor never
	    // changes the value.
	    if (isEditable()) {
				tf.addActionListener(this);
				browseBut.addActionListener(this);
	    } else {
				tf.setEditable(false);
				browseBut.setEnabled(false);
	   }
		return c;
	}

	/**
	 * Handle the text field entry, or the request from the button to browse to select a directory.
     */
    public void actionPerformed(ActionEvent e)
	{
    	if (e.getSource() == tf) {
    		// Pressing Enter in the field commits its text through setValue.
    		setValue(tf.getText());
    	} else {
    		Component c = (Component)e.getSource();
	    	// The button must sit inside a Frame for the selector to have a parent.
	    	while (!(c instanceof Frame)) {
		    	c = c.getParent();
	    	}
	    	Frame frame = (Frame)c;
	    	FileSelector selector = new FileSelector(frame, getQuestion(), FileSelector.SAVE);    	
	    	selector.setModal(true);
	    	selector.setFilenameFilter(new DirectoryFilter());
	    	String path = getValue();
	    	if (path != null) {
	    		// Splits the current path at the last separator. For example, "/opt/app" gives
	    		// directory "/opt" and file "app". A path with no separator fills in only the
	    		// file.
	    		int i = path.lastIndexOf(File.separator);
	    		if (i >= 0) {
	    			selector.setDirectory(path.substring(0, i));
	    			selector.setFile(path.substring(i+1));
	    		} else {
	    			selector.setFile(path);
	    		}
	    	}
	    	Point p = tf.getLocationOnScreen();
	    	Dimension d = tf.getSize(); 
	    	// The selector opens 10 pixels below the text field.
	    	selector.setLocation(p.x, p.y+d.height+10);
	    	selector.show();	// ...wait for user to click out of the selector
	    	if (selector.getFile() == null) {	// user cancelled
	    		return;
	    	}
	    	// On cancel, the value is left unchanged.
	    	dir = selector.getDirectory()+selector.getFile();
	    	setValue(dir);
    	}
    }
}
