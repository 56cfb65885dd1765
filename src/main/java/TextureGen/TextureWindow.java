/*
 * Shows a population of textures for a person to rate, and pauses evolution until they are done.
 * BindEvolutionState stores the state and builds one settings row per subpopulation in the side
 * panel. Refresh then fills the scrolling item panel with one rating component per individual. The
 * evolution thread calls WaitForUser, which blocks on waitingPool until UserFinished runs from the
 * Continue button or a confirmed window close. UserFinished pushes every rating and setting back
 * through Confirm before waking the waiter, and the glass pane greys out the window between
 * rounds.
 */
package TextureGen;

import ec.BreedingPipeline;
import ec.BreedingSource;
import ec.EvolutionState;
import ec.Individual;
import ec.Population;
import ec.Subpopulation;
import ec.breed.MultiBreedingPipeline;
import ec.gp.GPSpecies;
import ec.gp.breed.MutateERCPipeline;
import ec.gp.koza.CrossoverPipeline;
import ec.gp.koza.KozaFitness;
import ec.simple.SimpleBreeder;
import ec.simple.SimpleEvolutionState;
import ec.ui.EvolutionStateBindable;

import extensions.WrapLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class TextureWindow extends JFrame implements EvolutionStateBindable {
	private static TextureWindow _Instance = null;
	
	/**
	 * Creates the single window on the first call. The constructor is private, so every caller
	 * shares this instance, including the close handler and the Continue button.
	 */
	public static TextureWindow Instance() {
		if (_Instance == null)
			_Instance = new TextureWindow();
		return _Instance;
	}
	
	/**
	 * All components are built before the look and feel is set. A failure there is printed and
	 * construction continues with the current look.
	 */
	private TextureWindow() {
		SetupWindow();
		
		//Set default look and feel
		try {
			  UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch(Exception e) { 
				e.printStackTrace();
			}
	}
	
	/**
	 * Set true when the user confirms closing the window. This lets callers tell an exit apart
	 * from a Continue press, since both wake WaitForUser.
	 */
	protected static boolean UserExited = false;
	public static boolean hasUserExited() { return UserExited; }
	
	protected void SetupWindow() {
		setSize(1024, 768);
		setExtendedState(JFrame.MAXIMIZED_BOTH); 
		// Closing is left to the listener below, so the user must confirm before the window goes
		// away.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
		        JFrame wind = Instance();
		        if (JOptionPane.showConfirmDialog(wind, 
		            "This will terminate the system.\nAre you sure you want to exit?", "Really Closing?", 
		            JOptionPane.YES_NO_OPTION,
		            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION){
		            
		            UserExited = true;
		            
		            wind.setVisible(false);
		            wind.dispose();
		            
		            // Releases any thread blocked in WaitForUser. Without this call the evolution
		            // thread would stay blocked after the window is gone.
		            UserFinished();
		        }
		    }
		});
		
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setBackground(Color.BLACK);
		
		setTitle("ECJ - Textures");
		// Placement comes from the gridx set in each setup method (items at column 0, side panel
		// at column 1), not from this call order.
		SetupSidePanel();
		SetupItemPanel();
	}
	
	public JPanel ItemPanel;
	public void SetupItemPanel() {		
		JPanel p = ItemPanel = new JPanel();
		GridBagConstraints c = new GridBagConstraints();
		
		p.setLayout(new WrapLayout(java.awt.FlowLayout.CENTER, 10, 10));
		p.setBackground(Color.DARK_GRAY);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_START;
		// Weights of 1 give this column all spare space, while the side panel's weightx of 0 keeps
		// it at its fixed width.
		c.weightx = 1;
		c.weighty = 1;
		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		getContentPane().add(jsp, c);
	}
	
	public JPanel SidePanel;
	public void SetupSidePanel() {
		JPanel FullSidePanel = new JPanel();
		FullSidePanel.setLayout(new BorderLayout());
		// A minimum and preferred width of 300 fix the side panel's width; the height of 0 leaves
		// height to weighty.
		FullSidePanel.setMinimumSize(new Dimension(300, 0));
		FullSidePanel.setPreferredSize(new Dimension(300, 0));
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.LINE_END;
		c.weightx = 0;
		c.weighty = 1;
		
		getContentPane().add(FullSidePanel, c);
		
		JPanel p = SidePanel = new JPanel();
		p.setLayout(new GridBagLayout());
		
		JScrollPane jsp = new JScrollPane(p, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		FullSidePanel.add(jsp, BorderLayout.CENTER);
		
		JButton b = new JButton();	
		b.setText("Continue");
		b.setMinimumSize(new Dimension(0, 100));
		b.setPreferredSize(new Dimension(0, 100));
		b.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Goes through Instance() rather than the enclosing object; both refer to the same
				// window.
				TextureWindow.Instance().UserFinished();
			}
		});
		FullSidePanel.add(b, BorderLayout.PAGE_END);
	}
	
	protected Collection<TextureWindowRatingComponent> RatingBoxes = new LinkedList<TextureWindowRatingComponent>();
	protected Collection<TextureWindowPopulationSettingComponent> PopSettings = new LinkedList<TextureWindowPopulationSettingComponent>();
	
	protected EvolutionState BoundState;
	
	
	
	@Override
	public void BindEvolutionState(EvolutionState state) {
		// Rebinding discards the previous settings rows. Rating components are rebuilt separately
		// in Refresh.
		BoundState = state;		
		SidePanel.removeAll();
		PopSettings.clear();
		
		GridBagConstraints c = new GridBagConstraints();
		JLabel l;
		
		c.insets = new Insets(5, 5, 5, 5);
				
		// Starts at -1 so the pre-increment puts the header row at gridy 0 and subpopulation s at
		// gridy s + 1.
		int cur_grid_y = -1;
		
		l = new JLabel();
		l.setText("Setting");
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = ++cur_grid_y;
		c.gridx = 0;
		SidePanel.add(l, c);
		
		l = new JLabel();
		l.setText("Value");
		c.anchor = GridBagConstraints.PAGE_START;
		c.gridy = cur_grid_y;
		c.gridx = 1;
		SidePanel.add(l, c);
		
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		
		for (int s = 0; s < BoundState.population.subpops.length; ++s) {
			Subpopulation subpop = BoundState.population.subpops[s];
			
			// The cast requires every subpopulation to use GPSpecies; any other species throws
			// ClassCastException here.
			TextureWindowPopulationSettingComponent psc = new TextureWindowPopulationSettingComponent((GPSpecies)subpop.species, s, BoundState);
			PopSettings.add(psc);	
			c.gridy = ++cur_grid_y;
			SidePanel.add(psc, c);
		}
	}
	
	protected void UpdateStateSettings() {
		// Runs from UserFinished while waitingPool is held, so settings are applied before the
		// evolution thread resumes.
		for (TextureWindowPopulationSettingComponent psc: PopSettings) {
			psc.Confirm();
		}
	}
	
	@Override
	public void Refresh() {
		ItemPanel.removeAll();
		RatingBoxes.clear();
		
		// Defaults to editable when no evaluator or problem is set, as in main. Otherwise the
		// problem, which must be a TextureGenProblemForm, decides whether ratings may change this
		// round.
		boolean isReadonly = false;
		if (BoundState.evaluator != null &&
			BoundState.evaluator.p_problem != null) {
			isReadonly =  !((TextureGenProblemForm)BoundState.evaluator.p_problem).userCanEvaluate(BoundState);
		}
		
		for (Subpopulation subpop: BoundState.population.subpops) {
			for (Individual indv: subpop.individuals) {
				// Every individual must be a TextureIndividual. Raters are built in subpopulation
				// order, so RatingBoxes follows the panel's order.
				TextureWindowRatingComponent rater = new TextureWindowRatingComponent((TextureIndividual)indv, BoundState);
				if (isReadonly)
					rater.setEnabled(false);
				ItemPanel.add(rater);
				RatingBoxes.add(rater);
			}			
		}
		
		// Needed because components were swapped after the window was laid out. Refresh runs on the
		// evolution thread, so the panel's revalidate leaves the layout to the event thread; laying
		// out the frame here could deadlock with a spinner's text field updating there.
		ItemPanel.revalidate();
		repaint();
	}
	
	protected void UpdateFitnessValues() {			
		for (TextureWindowRatingComponent rating: RatingBoxes) {
			rating.Confirm();
		}
	}
	
	protected Object waitingPool = new Object();
	/**
	 * Hides the glass pane and blocks until UserFinished calls notifyAll. The wait releases
	 * waitingPool so that UserFinished can take it. An interrupt is printed and the method returns
	 * as if the user had finished.
	 */
	public void WaitForUser() {
		//Blocks until UserFinished is called
		synchronized (waitingPool) {
			HideWaitingMessage();
			
			try {
				waitingPool.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * While holding waitingPool it confirms ratings and settings before notifyAll. The woken
	 * thread cannot continue until the lock is released, so both are applied by then.
	 */
	public void UserFinished() {
		synchronized (waitingPool) {
			//Updates fitness values
			ShowWaitingMessage();
			UpdateFitnessValues();
			UpdateStateSettings();
			
			
			waitingPool.notifyAll();
		}
	}
	
	
	protected void ShowWaitingMessage() {
		// Casts the default glass pane to JPanel. The fully opaque light grey fill covers the
		// whole content area while evolution runs.
		JPanel glass = (JPanel)getGlassPane();
		
		Color glassColor = new Color(200, 200, 200, 255);
		
		// By making the panel opaque with a certain background color,
		// it acts as a background
		glass.setOpaque(true);
		glass.setBackground(glassColor);
		
		// Make the panel visible
		glass.setVisible(true);
	}
	
	protected void HideWaitingMessage() {
		JPanel glass = (JPanel)getGlassPane();
		
		// Hide the panel
		glass.setVisible(false);
	}
	
	/**
	 * Runs the window on its own with a hand-built state. It has one GPSpecies subpopulation of
	 * 7*8 = 56 individuals with gradient images, and a crossover and ERC-mutation breeding
	 * prototype. There is no evaluator, so all raters stay editable.
	 */
	public static void main(String[] args) {
		SimpleEvolutionState state = new SimpleEvolutionState();
		
		state.population = new Population();
		state.population.subpops = new Subpopulation[1];
		
		state.population.subpops[0] = new Subpopulation();
		state.population.subpops[0].species = new GPSpecies();
		
		state.population.subpops[0].individuals = new TextureIndividual[7*8];
		
		for (int i = 0; i < state.population.subpops[0].individuals.length; ++i) {
			TextureIndividual iv = new TextureIndividual();
			iv.fitness = new KozaFitness();
			state.population.subpops[0].individuals[i] = iv;
			iv.Rendering = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < iv.Rendering.getHeight(); ++y) {
				for (int x = 0; x < iv.Rendering.getWidth(); ++x) {
					// Red comes from x, green from y and blue from x+y; with both below 128 the
					// sum stays under 256. For x=10, y=20 the pixel is 0x0A141E.
					iv.Rendering.setRGB(x, y, (x<<16) + (y<<8) + (x+y));
				}
			}
		}
		
		state.population.subpops[0].species.pipe_prototype = new MultiBreedingPipeline();
		state.population.subpops[0].species.pipe_prototype.sources = new BreedingPipeline[2];
		state.population.subpops[0].species.pipe_prototype.sources[0] = new CrossoverPipeline();
		state.population.subpops[0].species.pipe_prototype.sources[0].probability = 0.90;
		state.population.subpops[0].species.pipe_prototype.sources[1] = new MutateERCPipeline();
		state.population.subpops[0].species.pipe_prototype.sources[1].probability = 1.00;
		
		state.breeder = new SimpleBreeder();
		((SimpleBreeder)state.breeder).elite = new int[state.population.subpops.length];
		
		// Binding must come before Refresh, which reads BoundState and its population.
		TextureWindow.Instance().BindEvolutionState(state);
		TextureWindow.Instance().setVisible(true);
		TextureWindow.Instance().Refresh();
	}
	
}
