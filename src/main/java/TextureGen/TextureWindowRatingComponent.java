package TextureGen;

import ec.EvolutionState;
import ec.gp.koza.KozaFitness;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Window component for displaying and rating an individual
 *
 */
public class TextureWindowRatingComponent extends JPanel {
	protected TextureIndividual BoundIndividual;
	protected EvolutionState BoundState;
	
	public JLabel ImageLabel;
	public JSlider RatingSlider;
	
	protected static Hashtable<Integer, JComponent> RatingLabels = null;
	
	/**
	 * Initialize a new TextureWindowRatingComponent
	 * @param indv The individual whose image will be displayed
	 * @param state The evolution state the individual belongs to
	 */
	public TextureWindowRatingComponent(TextureIndividual indv, EvolutionState state) {
		BoundIndividual = indv;
		BoundState = state;
		initialize();
	}
	
	/// Setup GUI controls
	protected void initialize() {
		// Extra 50 pixels of width leave room for the vertical slider beside the image.
		Dimension sizing = new Dimension(BoundIndividual.Rendering.getWidth() + 50, BoundIndividual.Rendering.getHeight());
		this.setLayout(new GridBagLayout());
		this.setMinimumSize(sizing);
		this.setMaximumSize(sizing);
		this.setPreferredSize(sizing);
		this.setBackground(Color.WHITE);

		GridBagConstraints c = null; // Constraints for all the various layout controls
		
		// Picture
		Dimension picSizing = new Dimension(BoundIndividual.Rendering.getWidth(), BoundIndividual.Rendering.getHeight());
		ImageLabel = new JLabel(new ImageIcon(BoundIndividual.Rendering));
		ImageLabel.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		ImageLabel.setMinimumSize(picSizing);
		ImageLabel.setMaximumSize(picSizing);
		ImageLabel.setPreferredSize(picSizing);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		this.add(ImageLabel, c);
		
		// Rating slider
		initializeRatingLabels();
		RatingSlider = new JSlider(JSlider.VERTICAL, 1, 5, 3);
		RatingSlider.setLabelTable(RatingLabels);
		RatingSlider.setMajorTickSpacing(1);
		RatingSlider.setPaintLabels(true);
		RatingSlider.setPaintTicks(true);
		RatingSlider.setPaintTrack(false);
		RatingSlider.setBackground(Color.WHITE);
		
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.VERTICAL;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		this.add(RatingSlider, c);
		
		// Detail window on mouseclick
		ImageLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Each click asks for the detail window again; whether it is reused depends on
				// GetWindow.
				TextureWindowDetailWindow wind = TextureWindowDetailWindow.GetWindow(BoundIndividual, BoundState);
				wind.setVisible(true);
			}
		});
	}
	
	/// Disable or enable rating controls; the slider is also hidden while disabled
	@Override
	public void setEnabled(boolean b) {
		// Hiding the slider as well as disabling it keeps an unrated individual from showing a
		// stale default of 3.
		super.setEnabled(b);
		RatingSlider.setEnabled(b);
		RatingSlider.setVisible(b);
	}
	
	/// Applies the rating to the individual
	public void Confirm() {
		// Don't do anything if the slider is disabled
		if (!RatingSlider.isEnabled()) {
			return;
		}
		
		int hits = RatingSlider.getValue();
		// Maps the 1..5 slider onto 0..1: a rating of 3 gives 0.5, stored below as standardized
		// fitness 0.5 where lower is better.
		double fitness = (hits - 1) / 4.0;
		KozaFitness f = (KozaFitness) BoundIndividual.fitness;
		// Hits records the raw slider value alongside the derived fitness.
		f.hits = hits;
		f.setStandardizedFitness(BoundState, 1.0 - fitness);
	}
	
	/// Generate JSlider label hash table
	protected void initializeRatingLabels() {
		// The label table is static and built once, so every rating slider shares the same label
		// components.
		if (RatingLabels != null) {
			return;
		}
		
		RatingLabels = new Hashtable<Integer, JComponent>();
		
		// Create some labels, can be built dynamically if we allow for more rating options
		RatingLabels.put(5, new JLabel("++"));
		RatingLabels.put(4, new JLabel("+"));
		RatingLabels.put(3, new JLabel("o"));
		RatingLabels.put(2, new JLabel("-"));
		RatingLabels.put(1, new JLabel("--"));
	}
}
