/*
 * Builds the AWT components for one wizard page on this panel and replaces whatever the previous
 * page had added. render picks a layout by page type. Interior pages get a white title bar holding
 * the title and the wizard's icon, then a separator, then name, question and editor rows for each
 * entry, all in one GridBagLayout column. Text pages get a ScaleColorPanel holding the icon on the
 * left, then the title, one label per text line, a summary of earlier entries on completion pages,
 * and an optional note at the lower right. Both layouts end with a weighted empty label that keeps
 * the content at the top.
 */
package com.lanvebex.portallauncher.webstarter.wizard;

import com.lanvebex.portallauncher.webstarter.awt.Separator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

//
// The WizardRenderer is a dedicated user-interface Panel for building WizardPages.
//

public class WizardRenderer extends Panel 
{
	public static final Color		titleBackground = new Color(28, 113, 238);
	public static final Color		titleForeground = Color.white;
	public static final Color		buttonBackground = new Color(236, 233, 216);
	public static final Color		buttonForeground = Color.black;
	public static final Color		pageBackground = Color.white;
	public static final Color		pageForeground = Color.black;
	public static final Color		leftPanelColor = Color.blue;
	
	public static final Font		mainTitleFont = new Font("Helvetica", Font.BOLD, 14);
	public static final Font  		pageTitleFont = new Font("Helvetica", Font.BOLD, 16);
	public static final Font  		pageEntryNameFont = new Font("Helvetica", Font.BOLD, 12);
	public static final Font  		pageTextFont = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font  		backpageNoteFont = new Font("Helvetica", Font.PLAIN, 10);
	public static final Font  		buttonFont = new Font("Helvetica", Font.PLAIN, 12);

	private static Insets	nullInsets = new Insets(0,0,0,0);
	private static Insets  	leftPanelInsets = nullInsets;
	private static Insets  	titleInsets = new Insets(4, 15, 10, 0);
	private static Insets  	textInsets = new Insets(0, 25, 0, 0);
	
	public static final Color topColorScale = new Color(50, 55, 136);
	public static final Color middleColorScale = new Color(175, 178, 233);
	public static final Color bottomColorScale = new Color(57, 63, 141);
	
	private Wizard		wizard;

	public WizardRenderer(Wizard readyWizard) 
	{
		wizard = readyWizard;
	}

	// --- Render a page onto this Panel based on the page's type
	public void render(WizardPage page) {
		// Clears the previous page's components so that pages never pile up on this panel.
		removeAll();
		
		// The two checks are independent, so a page of neither type leaves the panel empty after
		// removeAll.
		if (page instanceof WizardTextPage)
			renderTextPage((WizardTextPage) page);
		
		if (page instanceof WizardInteriorPage)
			renderInteriorPage((WizardInteriorPage) page);
	}

	// --- Render an interior (data-entry) page
	private void renderInteriorPage(WizardInteriorPage page) 
	{
		setBackground(buttonBackground);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		// The title panel fills row 0 across the whole width. gridx keeps its default, so every
		// component below lands in one column, one row per gridy step.
		TitlePanel titlePanel = new TitlePanel(); // <<-- Dedicated Title Panel Widget
		titlePanel.setBackground(pageBackground);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbl.setConstraints(titlePanel, gbc);
		add(titlePanel);
		++gbc.gridy;
	
		Label titleLabel = new Label(page.getTitle());
		titleLabel.setForeground(pageForeground);
		titleLabel.setFont(pageTitleFont);
		GridBagLayout titleGbl = new GridBagLayout(); // <<-- Layout for the Title Panel
		GridBagConstraints titleGbc = new GridBagConstraints();
		titlePanel.setLayout(titleGbl);
		titleGbc.gridx = 0; // <<-- Add this title to the Title Bar
		titleGbc.gridy = 0;
		titleGbc.insets = new Insets(0, 10, 0, 0);
		titleGbc.fill = GridBagConstraints.NONE;
		// Because this cell has weightx 1 with fill NONE and a WEST anchor, all spare width goes
		// to the label's column, which pushes the icon in the next column to the right edge.
		titleGbc.weightx = 1.0;
		titleGbc.anchor = GridBagConstraints.WEST;
		titleGbl.setConstraints(titleLabel, titleGbc);
		titlePanel.add(titleLabel);

		titleGbc.insets = new Insets(6, 6, 6, 6);
		titleGbc.anchor = GridBagConstraints.EAST;
		++titleGbc.gridx;

		// The same icon component is added on every render. AWT's add takes a component out of its
		// old parent, so the icon only appears on the current page.
		titleGbl.setConstraints(wizard.getIcon(), titleGbc);
		titlePanel.add(wizard.getIcon()); // <<-- Now the icon

		// --- Add a line separator
		Separator separator = new Separator(Separator.HORIZONTAL);
		separator.setBackground(buttonBackground);
		gbc.weighty = 0.0;
		gbl.setConstraints(separator, gbc);
		add(separator);
		++gbc.gridy;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		// The name row sits 15 px in and 4 px down. The question and editor are indented 25 px,
		// and the editor's 10 px bottom gap separates one entry from the next.
		Insets entryNameInsets = new Insets(4, 15, 0, 0);
		Insets entryQuestionInsets = new Insets(0, 25, 0, 0);
		Insets entryEditorInsets = new Insets(0, 25, 10, 0);
		Insets entryNoteInsets = new Insets(10, 0, 10, 0);
		
		// --- Create and add a label and text editor for each entry
		WizardEntry[] entries = page.getEntries();
		// Each entry takes three rows in a row: name, question, editor. For example, two entries
		// fill rows 2 to 7 after the title and separator, and the filler label goes in row 8.
		for (int i = 0; i < entries.length; ++i) {
			gbc.fill = GridBagConstraints.NONE;

			// --- Add entry label
			gbc.insets = entryNameInsets;
			Label label = new Label(entries[i].getName());
			label.setFont(pageEntryNameFont);
			gbl.setConstraints(label, gbc);
			add(label);

			++gbc.gridy;
			// --- Add the Q label which is the question
			gbc.insets = entryQuestionInsets;
			Label qlabel = new Label(entries[i].getQuestion());
			qlabel.setFont(pageTextFont);
			gbl.setConstraints(qlabel, gbc);
			add(qlabel);
			
			++gbc.gridy;
			
			// --- Add entry editor
			gbc.insets = entryEditorInsets;
			// The entry creates its editor anew on each render. WizardStringEntry carries the
			// typed text over into the new field.
			Component component = entries[i].getEditor();
			gbl.setConstraints(component, gbc);
			add(component);

			++gbc.gridy;
		}
		
		// Add an invisible label to eat up all the remaining space
		Label dummy = new Label();
		// Only this filler row has weighty 1, so it takes all the leftover height and the entries
		// stay packed at the top.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(dummy, gbc);
		add(dummy);	
		++gbc.gridy;
	}

	
	// --- Render a page which is a text-notice based on page type
	private void renderTextPage(WizardTextPage page) 
	{
		setBackground(pageBackground);
		setForeground(pageForeground);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		// The side panel asks for 150x250 and right-aligns the icon with 20 px gaps. gridheight
		// REMAINDER and fill VERTICAL stretch it down every row of column 0.
		ScaleColorPanel p = new ScaleColorPanel();
		p.setPreferredSize(new Dimension(150, 250));
		FlowLayout fl = new FlowLayout(FlowLayout.RIGHT, 20, 20);
		p.setLayout(fl);
		p.add(wizard.getIcon());

		// --- Set the layout attributes for the left panel
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = leftPanelInsets;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 1.0;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(p, gbc);
		add(p);
		
		// --- Now, the label which is the page title
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx = 1;
		gbc.gridy = 0;
		// The title spans columns 1 and 2, and its weightx 1 gives the content area all the width
		// beyond the side panel.
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		Label titleLabel = new Label(page.getTitle());
		titleLabel.setForeground(pageForeground);
		titleLabel.setFont(pageTitleFont);
		gbc.insets = titleInsets;
		gbl.setConstraints(titleLabel, gbc);
		add(titleLabel);
		++gbc.gridy;

		// --- Now the page text, converting line-feeds to separate labels
		gbc.insets = textInsets;
		// StringTokenizer skips empty tokens, so "a\n\nb" gives two labels with no blank row
		// between them, and empty text gives no label.
		StringTokenizer t = new StringTokenizer(page.getText(), "\n");
		while (t.hasMoreTokens()) {
			Label l = new Label(t.nextToken());
			l.setForeground(pageForeground);
			l.setFont(pageTextFont);
			gbl.setConstraints(l, gbc);
			add(l);
			++gbc.gridy;
		}

		// --- Add the summary for the last page
		if (page instanceof WizardCompletionPage) {
			// Each summary row holds two one-column cells: the name in column 1 with no weight,
			// and the value in column 2 taking the spare width.
			gbc.gridwidth = 1;
			WizardPage p2 = wizard.getFirstPage();
			// The loop walks the chain from the first page until it reaches this page or the chain
			// ends, so only pages before this completion page are summarized.
			while (p2 != null && p2 != page) {
				if (p2 instanceof WizardInteriorPage) {
					WizardEntry[] entries = ((WizardInteriorPage) p2).getEntries();
					for (int i = 0; i < entries.length; ++i) {
						if (entries[i].isSummarizable()) {
							Label l1 = new Label(entries[i].getName() + ": ");
							Label l2 = new Label(entries[i].getDisplayableValue());
							gbc.gridx = 1;
							gbc.weightx = 0;
							gbl.setConstraints(l1, gbc);
							add(l1);
							gbc.weightx = 1.0;
							gbc.gridx = 2;
							gbl.setConstraints(l2, gbc);
							add(l2);
							++gbc.gridy;
						}
					}
				}
				// Advancing here for every page, not just interior ones, is what lets the walk
				// pass over text pages.
				p2 = p2.getNextPage();
			}
		}

		// --- Add a tall invisible label to eat up the remaining space
		Label dummy = new Label();
		// The filler takes all the spare height, which pushes the back note to the bottom edge.
		gbc.insets = nullInsets;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbl.setConstraints(dummy, gbc);
		add(dummy);
		++gbc.gridy;

		// --- Now add the page's back-note text - located at the lower-right corner
		if (page.getBackPageNote() != null) {
			Label backNote = new Label(page.getBackPageNote());
			backNote.setForeground(pageForeground);
			backNote.setFont(backpageNoteFont);
			gbc.weighty = 0.0;
			// The summary rows may have left gridx at 2 and gridwidth at 1, so the note is placed
			// again across columns 1 and 2 and anchored to their lower-right corner.
			gbc.gridx = 1;
			gbc.gridwidth = 2;
			gbc.anchor = GridBagConstraints.SOUTHEAST;
			gbc.fill = GridBagConstraints.NONE;
			gbl.setConstraints(backNote, gbc);
			add(backNote);
			++gbc.gridy;
		}
	}
}
