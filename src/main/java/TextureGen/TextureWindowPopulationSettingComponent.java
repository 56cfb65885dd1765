package TextureGen;

import ec.BreedingSource;
import ec.EvolutionState;
import ec.Prototype;
import ec.gp.GPSpecies;
import ec.simple.SimpleBreeder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Window component for setting breeding pipeline and elitism parameters for a single population
 *
 */
public class TextureWindowPopulationSettingComponent extends JPanel {
	
	protected int BoundSubpopNumber;
	protected GPSpecies BoundSpecies;
	protected EvolutionState BoundState;
	
	protected JSpinner ControlElitism;
	
	/**
	 * Instantiate a TextureWindowPopulationSettingComponent component for the given species and subpopulation
	 */
	public TextureWindowPopulationSettingComponent(GPSpecies species, int subpopNum, EvolutionState state) {
		BoundSpecies = species;
		BoundState = state;
		BoundSubpopNumber = subpopNum;
		initialize();
	}
	
	/**
	 * Filled by initialize and read back by Confirm using the same pipe name key.
	 */
	protected Dictionary<String, JComponent> PipeProbControls = new Hashtable<String, JComponent>();
	
	/// Setup GUI controls
	protected void initialize() {
		this.setLayout(new GridBagLayout());
		
		int cur_grid_y = -1;
		
		// Layout criteria for Labels only
		GridBagConstraints lc = new GridBagConstraints();
		lc.gridx = 0;
		lc.anchor = GridBagConstraints.LINE_START;
		lc.insets = new Insets(3, 3, 3, 3);
		lc.fill = GridBagConstraints.HORIZONTAL;

		// Layout criteria for Control only
		GridBagConstraints cc = new GridBagConstraints();
		cc.gridx = 1;
		cc.anchor = GridBagConstraints.LINE_START;
		cc.insets = new Insets(3, 3, 3, 3);
		cc.fill = GridBagConstraints.HORIZONTAL;
		
		JLabel l; // Reuse for the various labels we need to create
		
		// Pop label
		l = new JLabel("Population [" + BoundSubpopNumber + "] :");
		lc.gridy = cc.gridy = ++cur_grid_y;
		this.add(l, lc);
		this.add(new JLabel(""), cc); // Fill cell in Control column
		
		// Pipe prob controls
		double PreviousNormalizedProbPoint = 0.0; // Used to calculate probs from their cumulative values
		// Breeding source probabilities are stored cumulatively, so each percentage is the gap
		// from the previous source's value; cumulative 0.3 then 1.0 shows as 30 and 70.
		for (BreedingSource bs : BoundSpecies.pipe_prototype.sources) {
			String pipeName = ((Prototype) bs).defaultBase().toString();
			
			// Rounding to whole percent means the spinners may not sum to exactly 100, and saving
			// rounds the original fractions away.
			int pipeProb = (int)(Math.round((bs.probability - PreviousNormalizedProbPoint) * 100.0));
			PreviousNormalizedProbPoint = bs.probability;
			
			JComponent pipeCont = new JSpinner(new SpinnerNumberModel(pipeProb, 0, 100, 1));
			
			l = new JLabel("% " + pipeName);
			
			lc.gridy = cc.gridy = ++cur_grid_y;
			
			this.add(l, lc);
			this.add(pipeCont, cc);
			
			// Controls are keyed by the base parameter's text, so two sources sharing a base would
			// share one entry and the later spinner wins.
			PipeProbControls.put(pipeName, pipeCont);
		}
		
		// Elitism
		l = new JLabel("Elitism");
		lc.gridy = cc.gridy = ++cur_grid_y;
		// Elitism is capped at the subpopulation's current size; this assumes the breeder is a
		// SimpleBreeder and the subpop index is in range.
		ControlElitism = new JSpinner(new SpinnerNumberModel(((SimpleBreeder) BoundState.breeder).elite[BoundSubpopNumber], 0, BoundState.population.subpops[BoundSubpopNumber].individuals.length, 1));
		this.add(l, lc);
		this.add(ControlElitism, cc);
	}
	
	/**
	 * Save breeder configuration
	 */
	public void Confirm() {
		// Writes raw fractions, not cumulative values; the normalize step after this turns them
		// back into the cumulative form read in initialize.
		for (BreedingSource bs : BoundSpecies.pipe_prototype.sources) {
			JSpinner cont = (JSpinner) PipeProbControls.get(bs.defaultBase().toString());
			int val = ((Integer) cont.getValue()).intValue();
			bs.probability = val / 100.0;
		}
		
		// Normalize
		BreedingSource.setupProbabilities(BoundSpecies.pipe_prototype.sources);
		
		// Apply elitism
		((SimpleBreeder) BoundState.breeder).elite[BoundSubpopNumber] = ((Integer) ControlElitism.getValue()).intValue();
	}
}
