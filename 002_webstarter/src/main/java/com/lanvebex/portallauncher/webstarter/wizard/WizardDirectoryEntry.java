package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.FileSelector;
import com.lanvebex.portallauncher.webstarter.util.DirectoryFilter;
import com.lanvebex.portallauncher.webstarter.util.Language;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class WizardDirectoryEntry extends WizardEntry implements ActionListener
{
	private String dir;
	private TextField tf;
	private Button browseBut;
	
	public WizardDirectoryEntry(Object code, String name, String question) {
		super(code, name, question);
	}
	
	public WizardDirectoryEntry(Object code, String name, String question, String dir) {
		this(code, name, question);
		this.dir = dir;
	}
	
	public String getValue() {
		if (tf != null) return tf.getText();
		return dir;
	}
	
	public void setValue(String dir) {
		if (dir != null && dir.endsWith(File.separator)) dir = dir.substring(0, dir.length()-1);
		this.dir = dir;
		if (tf != null && ! tf.getText().equals(dir))
			tf.setText(dir);
	}
	
	public String getDisplayableValue() {
		return getValue();
	}
	
	public Component getEditor() {
		Panel p = new Panel();
		p.setLayout(new FlowLayout());
		
		tf = new TextField(20);
		tf.setText(dir);
		browseBut = new Button(Language.getInstance().getWidgetString("wizard.directoryentry.browse"));
		
		p.add(tf);
		p.add(browseBut);
		
		if (isEditable()) {
			tf.addActionListener(this);
			browseBut.addActionListener(this);
		}
		else {
			tf.setEditable(false);
			browseBut.setEnabled(false);
		}
		
		return p;
	}
	
	public void actionPerformed(ActionEvent e) {
			if (e.getSource() == tf) {
				setValue(tf.getText());
				return;
			}
			Component c = (Component) e.getSource();
			while (! (c instanceof Frame))
				c = c.getParent();
			Frame f = (Frame) c;
			
			FileSelector fs = new FileSelector(f, getQuestion(), 1);
			fs.setModal(true);
			fs.setFilenameFilter(new DirectoryFilter());
			String tmp = getValue();
			if (tmp != null) {
				int index = tmp.lastIndexOf(File.separator);
				if (index >= 0) {
					fs.setDirectory(tmp.substring(0, index));
					fs.setFile(tmp.substring(index+1));
				} else
					fs.setFile(tmp);
			}
			
			
			Point   loc = tf.getLocationOnScreen();
        	Dimension dim = tf.getSize();
    
			fs.setLocation(loc.x, loc.y + dim.height + 10);
 			fs.show(); 
     	
     		if (fs.getFile() == null) return;
    	 	setValue(fs.getDirectory() + fs.getFile());
	}
}
