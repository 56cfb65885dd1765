/*
 * Shows one texture individual from a genetic programming run in a Swing frame, with the rendered
 * image on the left and tabs on the right for its trees, display filters, saving and loading, and
 * a PSD analytics component. Callers get the frame through GetWindow, which reuses one shared
 * frame unless UseSingleWindow is false; BindIndividual then stores the state and individual and
 * calls Refresh. Refresh renders an ImageSize image through the state's problem, and
 * UpdateBoundImage passes a copy through FilterImage according to the Render tab's controls.
 * SaveImage applies the same filter to a fresh render. Refresh and the save and load actions need
 * BindIndividual to have run first, because they read BoundState and BoundIndividual.
 */
package TextureGen;

import VelteTra.TextureWindowDetailPSDAnalyticsComponent;

import ec.BreedingPipeline;
import ec.EvolutionState;
import ec.Individual;
import ec.Population;
import ec.Subpopulation;
import ec.breed.MultiBreedingPipeline;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.gp.GPProblem;
import ec.gp.GPSpecies;
import ec.gp.GPTree;
import ec.gp.SimplifyableGPNode;
import ec.gp.breed.MutateERCPipeline;
import ec.gp.koza.CrossoverPipeline;
import ec.gp.ui.GPTreeEditor;
import ec.simple.SimpleBreeder;
import ec.simple.SimpleEvolutionState;
import ec.ui.IndividualBindable;
import ec.util.MersenneTwisterFast;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Detail of a single texture, for your perusal.
 *
 */
public class TextureWindowDetailWindow extends javax.swing.JFrame implements IndividualBindable
{
	// One shared window is reused unless UseSingleWindow is turned off.
	protected static TextureWindowDetailWindow LastWindow=null;
	/**
	 * When false, every GetWindow call builds a new frame and LastWindow only tracks the newest
	 * one; closing such a frame also disposes it.
	 */
	public static boolean UseSingleWindow = true;
	/**
	 * Binding renders the image and fills the tree view right away, but the frame is not shown
	 * here; the caller must call setVisible, as main does.
	 */
	public static TextureWindowDetailWindow GetWindow(TextureIndividual indv, EvolutionState state)
	{
		TextureWindowDetailWindow window = GetWindow();
		window.BindIndividual(state,indv);
		return window;
	}
	/**
	 * Creates a frame on the first call, or on every call when single-window mode is off. The
	 * frame comes back unbound and hidden.
	 */
	public static TextureWindowDetailWindow GetWindow()
	{
		if (LastWindow==null || !UseSingleWindow)
			LastWindow=new TextureWindowDetailWindow();
		
		return LastWindow;
	}
	
	// Params
	protected final int ImageSize = 800;
	/**
	 * Used as tree labels and save headers only when the individual has exactly three trees, one
	 * per colour channel; any other tree count gets no names.
	 */
	protected final String[] ChannelNames = new String[] { "Channel[R]", "Channel[G]", "Channel[B]" };
	
	
	// Variables
	protected EvolutionState BoundState;
	protected TextureIndividual BoundIndividual;
	/**
	 * Unfiltered render cached at ImageSize, so switching filters only redoes FilterImage and
	 * never re-renders. It stays null until the first Refresh.
	 */
	BufferedImage BiggerSourceImage;
	
	// Controls

	JLabel ImageLabel;
	JTextField ImageSaveSize;
	JRadioButton rbImageFilter_Norm;
	JRadioButton rbImageFilter_ChanR;
	JRadioButton rbImageFilter_ChanG;
	JRadioButton rbImageFilter_ChanB;
	JRadioButton rbImageFilter_Multi;
	JCheckBox cbImageFilter_Gray;
	GPTreeEditor TreeView;
	JCheckBox cbSimplifyTree;
	JPanel AnalyticsPanel;
	TextureWindowDetailPSDAnalyticsComponent PSDAnalytics;
	
	
	// Functions
	protected TextureWindowDetailWindow()
	{
		// Leaves the frame unbound, so Refresh must not run before BindIndividual supplies
		// BoundState and BoundIndividual.
		initialize();
	}
	protected TextureWindowDetailWindow(TextureIndividual indv, EvolutionState state)
	{
		initialize();
		// Must follow initialize, because BindIndividual uses TreeView and PSDAnalytics, which
		// initialize creates.
		BindIndividual(state,indv);
	}
	@Override
	public void BindIndividual(EvolutionState state, Individual indv)
	{
		// Throws ClassCastException if the individual is not a TextureIndividual, before any field
		// is changed.
		BoundIndividual = (TextureIndividual) indv;
		BoundState = state;
		
		String[] TreeNames = (BoundIndividual.trees.length == 3 ? ChannelNames : null);
		// This plain binding is replaced at once by RebindTreeView inside Refresh, which also
		// honours the Simplify Tree checkbox.
		TreeView.BindGPIndividual(BoundIndividual,null,TreeNames);
		// The analytics component is bound before Refresh, because Refresh ends by calling
		// PSDAnalytics.Refresh.
		PSDAnalytics.BindIndividual(BoundState, BoundIndividual);
		Refresh();
	}
	protected void initialize()
	{
		setSize(1024,768);
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		// Closing only hides the shared frame so it can be shown again with its controls intact; a
		// frame opened with single-window mode off is released.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() 
		{
			@Override
			public void windowClosing(WindowEvent windowEvent){
			  windowEvent.getWindow().setVisible(false);
			  if (!UseSingleWindow) windowEvent.getWindow().dispose();
			}
		});
		// We need something to put them in.
		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setBackground(Color.BLACK);
		setTitle("Details");
		
		// Create whole left panel.
		JPanel pImage = new JPanel();
		pImage.setBackground(Color.WHITE);
		GridBagConstraints c = new GridBagConstraints();
		// Column 0 takes the same weights as the tab pane in column 1, so the two split any extra
		// width and height evenly.
		c.gridx=0;
		c.gridy=0;
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		getContentPane().add(pImage,c);
		
		// Grid bag layout so the image sits centered.
		pImage.setLayout(new GridBagLayout());
		
		// Create actual image to be shown
		GridBagConstraints ic;
		ic = new GridBagConstraints();
		ic.anchor = GridBagConstraints.CENTER;
		// NONE keeps the label at the exact size that UpdateBoundImage pins to the image, so it
		// stays centred and never stretches.
		ic.fill = GridBagConstraints.NONE;
		ic.insets = new Insets(5,5,5,5);
		ImageLabel = new JLabel();
		pImage.add(ImageLabel,ic);
		
		// Create the right side panel
		JTabbedPane tpOpts = new JTabbedPane();
		c = new GridBagConstraints();
		c.gridx=1;
		c.gridy=0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		getContentPane().add(tpOpts,c);
		
		// -- Tree tab
		JPanel pTree = new JPanel();
		tpOpts.add("Tree",pTree);
		
		// Tree panel
		TreeView = new GPTreeEditor();
		pTree.setLayout(new GridBagLayout());
		TreeView.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		ic = new GridBagConstraints();
		ic.anchor = GridBagConstraints.CENTER;
		ic.fill = GridBagConstraints.BOTH;
		ic.weightx = 1.0d;
		ic.weighty = 1.0d;
		// The editor sits in a scroll pane that fills the tab, so large trees scroll instead of
		// being clipped.
		JScrollPane TreeScroll = new JScrollPane(TreeView);
		pTree.add(TreeScroll,ic);
		
		// Tree options
		cbSimplifyTree=new JCheckBox("Simplify Tree");
		// Toggling only rebinds the tree view with or without simplification; the image is not
		// re-rendered.
		cbSimplifyTree.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				RebindTreeView();
			}
		});
		ic = new GridBagConstraints();
		ic.anchor = GridBagConstraints.CENTER;
		ic.fill = GridBagConstraints.HORIZONTAL;
		// Row 1 puts the checkbox under the scroll pane, which was added at row 0.
		ic.gridy = 1;
		pTree.add(cbSimplifyTree,ic);
		
		// -- Rendering tab
		JPanel pImageOpts = new JPanel();
		tpOpts.add("Render",pImageOpts);

		// Create radios and set up a button group for them all.
		rbImageFilter_Norm=new JRadioButton("Normal",true);
		rbImageFilter_ChanR=new JRadioButton("Channel[R]");
		rbImageFilter_ChanG=new JRadioButton("Channel[G]");
		rbImageFilter_ChanB=new JRadioButton("Channel[B]");
		rbImageFilter_Multi=new JRadioButton("Multiple");
		cbImageFilter_Gray=new JCheckBox("Channels Show As Grayscale.");
		
		// The group allows only one of the five radios at a time; the grayscale checkbox stays
		// outside it and combines with any channel mode.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbImageFilter_Norm);
		bg.add(rbImageFilter_ChanR);
		bg.add(rbImageFilter_ChanG);
		bg.add(rbImageFilter_ChanB);
		bg.add(rbImageFilter_Multi);
		
		pImageOpts.setLayout(new GridBagLayout());
		// Starts at -1 so the first pre-increment yields row 0. The add order sets the visible
		// order: Normal, Multiple, R, G, B, then grayscale.
		int cur_grid_y = -1;
		ic = new GridBagConstraints();
		ic.insets=new Insets(10,10,5,10);
		ic.anchor=GridBagConstraints.WEST;
		ic.gridx=0;
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(rbImageFilter_Norm,ic);
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(rbImageFilter_Multi,ic);
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(rbImageFilter_ChanR,ic);
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(rbImageFilter_ChanG,ic);
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(rbImageFilter_ChanB,ic);
		
		ic.gridy=++cur_grid_y;
		pImageOpts.add(cbImageFilter_Gray,ic);
		
		// Add all the action listeners for this
		ActionListener ImageOptActionListener=new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Update image
				UpdateBoundImage();
			}			
		};
		
		rbImageFilter_Norm.addActionListener(ImageOptActionListener);
		rbImageFilter_Multi.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanR.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanG.addActionListener(ImageOptActionListener);
		rbImageFilter_ChanB.addActionListener(ImageOptActionListener);
		cbImageFilter_Gray.addActionListener(ImageOptActionListener);
		
		// -- Save tab
		JPanel pSaveOpts = new JPanel();
		pSaveOpts.setLayout(new BoxLayout(pSaveOpts,BoxLayout.Y_AXIS));
		tpOpts.add("Save",pSaveOpts);
		
		JPanel pSaveOptsImage=new JPanel();
		pSaveOptsImage.setBorder(new TitledBorder("Save Image"));
		pSaveOptsImage.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		pSaveOpts.add(pSaveOptsImage);
		
		ImageSaveSize = new JTextField();
		// The export size defaults to the on-screen render size, 800.
		ImageSaveSize.setText(String.valueOf(ImageSize));
		ImageSaveSize.setColumns(5);
		pSaveOptsImage.add(new JLabel("Image Size: "));
		pSaveOptsImage.add(ImageSaveSize);
		
		JButton bSaveImage = new JButton("Save Image");
		bSaveImage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				SaveImage();
			}
			
		});
		pSaveOptsImage.add(bSaveImage);
		
		JPanel pSaveOptsTrees=new JPanel();
		pSaveOptsTrees.setBorder(new TitledBorder("Save Trees"));
		pSaveOptsTrees.setLayout(new FlowLayout(FlowLayout.CENTER,5,5));
		pSaveOpts.add(pSaveOptsTrees);
		
		JButton bSaveTreesTabbed = new JButton("Save Tabbed");
		bSaveTreesTabbed.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				SaveTreesTabbed();
			}
		});
		pSaveOptsTrees.add(bSaveTreesTabbed);
		
		JButton bSaveTreesObject = new JButton("Save Object");
		bSaveTreesObject.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				SaveTreesObject();
			}
		});
		pSaveOptsTrees.add(bSaveTreesObject);
		
		JButton bLoadTreesObject = new JButton("Load Object");
		bLoadTreesObject.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				LoadTreesObject();
			}			
		});
		pSaveOptsTrees.add(bLoadTreesObject);
		
		// -- Fitness tab
		JPanel pFitness = new JPanel();
		tpOpts.add("Fitness",pFitness);
		
		// -- Analysis tab
		AnalyticsPanel = new JPanel();
		tpOpts.add("Analysis",AnalyticsPanel);
		// The analytics component gets the individual later through BindIndividual, not here.
		PSDAnalytics = new TextureWindowDetailPSDAnalyticsComponent();
		AnalyticsPanel.add(PSDAnalytics);
	}
	@Override
	public void Refresh()
	{
		// Update the left image
		TextureGenProblemForm prob = (TextureGenProblemForm)BoundState.evaluator.p_problem;
		// The state's problem must be a TextureGenProblemForm or this cast fails. The render is
		// redone on every Refresh, so changes to the trees show up.
		BiggerSourceImage = prob.RenderImage(BoundState, BoundIndividual, 0, 0, ImageSize);
		UpdateBoundImage();
		
		// Update the tree view, simplified again if asked, since the trees may have changed.
		RebindTreeView();
		
		// Anything else needing the Individual?
		PSDAnalytics.Refresh();
	}
	/**
	 * The view gets the individual returned by GetSimplifiedReplacement in place of
	 * BoundIndividual when simplification is on; BoundIndividual stays the one that is rendered
	 * and saved.
	 */
	protected void RebindTreeView()
	{
		String[] treeNames = (BoundIndividual.trees.length == 3 ? ChannelNames : null);
		GPIndividual ind = BoundIndividual;
		if (cbSimplifyTree.isSelected())
		{
			ind = SimplifyableGPNode.SimplifyableGPNodeImpl.GetSimplifiedReplacement(BoundState, ind);
		}
		TreeView.BindGPIndividual(ind, null, treeNames);
	}
	protected void UpdateBoundImage()
	{
		// Guards against filter events that arrive before the first Refresh has produced a render.
		if (BiggerSourceImage == null) return;
		BufferedImage DisplayedImage = FilterImage(BiggerSourceImage);
		// Minimum, maximum and preferred sizes are all pinned to the image, so the GridBag layout
		// in the image panel keeps the label at that size; revalidate makes the layout run again.
		Dimension picSizing = new Dimension(DisplayedImage.getWidth(),DisplayedImage.getHeight());
		
		ImageLabel.setIcon(new ImageIcon(DisplayedImage));
		ImageLabel.setBorder(BorderFactory.createLineBorder(Color.BLACK,1));
		ImageLabel.setMinimumSize(picSizing);
		ImageLabel.setMaximumSize(picSizing);
		ImageLabel.setPreferredSize(picSizing);
		ImageLabel.revalidate();
	}
	
	/**
	 * Works on a copy of src's raster, so the cached render is never altered. With Normal selected
	 * the copy comes back unchanged.
	 */
	public BufferedImage FilterImage(BufferedImage src)
	{
		BufferedImage out = new BufferedImage(src.getColorModel(), src.copyData(null), src.isAlphaPremultiplied(), null);
		
		if (rbImageFilter_ChanR.isSelected() || rbImageFilter_ChanG.isSelected() || rbImageFilter_ChanB.isSelected())
		{	
			// The mask keeps one channel: R gives 0xFF0000, G gives 0xFF00 and B gives 0xFF. For
			// example, 0x123456 with G becomes 0x003400.
			int filter = 255 << (rbImageFilter_ChanR.isSelected() ? 16 : (rbImageFilter_ChanG.isSelected() ? 8 : 0));
			for(int y = 0; y < out.getHeight(); y++)
			{
				for(int x = 0; x < out.getWidth(); x++)
				{
					int newVal = out.getRGB(x, y);
					newVal &= filter;
					// Make grayscale if options say to!
					if (cbImageFilter_Gray.isSelected())
					{
						// These two steps spread the one surviving channel byte into all three
						// colour bytes. For G, 0x3400 folds to 0x3434, and the second step leaves
						// 0x343434 in the low three bytes.
						newVal = (newVal >> 16) | (newVal >> 8) | newVal;
						newVal = (newVal << 16) | (newVal << 8) | newVal;
					}
					out.setRGB(x, y, newVal);
				}
			}
		}
		else if (rbImageFilter_Multi.isSelected())
		{
			// First bake it into a quarter-size.
			int b,g,r,rgb;
			// Averages each 2x2 block into one pixel of the top-left quarter, e.g. reds of 10, 20,
			// 30 and 41 sum to 101 and round to 25. Reads come from src, not out, so the quarter
			// can overwrite out without disturbing later reads. An odd width or height leaves its
			// last column or row out of the averages.
			for(int y = 0; y + 1 < out.getHeight(); y+=2)
			{
				for(int x = 0; x + 1 < out.getWidth(); x+=2)
				{
					b=g=r=rgb=0;
					for(int offy = 0; offy < 2; offy++)
					{
						for(int offx = 0; offx < 2; offx++)
						{
							// The mask drops the alpha byte, so only the colour bytes are summed.
							rgb = src.getRGB(x+offx, y+offy)&0xFFFFFF;
							r+=(rgb&0xFF0000)>>16;
							g+=(rgb&0xFF00)>>8;
							b+=(rgb&0xFF)>>0;
						}
					}
					r = (int) Math.round(r/4.0d);
					g = (int) Math.round(g/4.0d);
					b = (int) Math.round(b/4.0d);
					// Each averaged channel is at most 1020/4 = 255, so the shifted fields never
					// carry into one another.
					rgb = (r << 16) + (g << 8) + b;
					out.setRGB(x/2, y/2, rgb);
				}
			}
			
			// Now copy that quarter-size into the other three quarters, one channel each.
			for(int y = 0; y < out.getHeight()/2; y++)
			{
				// Halving with integer division matches the averaging pass. For a width of 801
				// both give 400 columns, indices 0 to 399.
				for(int x = 0; x < out.getWidth()/2; x++)
				{
					// Reads only the top-left quarter, which the writes below never touch, so
					// every value read is still the averaged colour.
					int val = out.getRGB(x, y)&0xFFFFFF;
					int valR=val&0xFF0000;
					int valG=val&0xFF00;
					int valB=val&0xFF;
					
					// Make grayscale if options say to!
					if (cbImageFilter_Gray.isSelected())
					{
						// Gray mode copies the channel byte into all three positions. For example,
						// red 0x120000 becomes 0x121212, green 0x3400 becomes 0x343434, and blue
						// 0x56 becomes 0x565656.
						valR=valR|(valR>>8)|(valR>>16);
						valG=valG|(valG>>8)|(valG<<8);
						valB=valB|(valB<<8)|(valB<<16);
					}
					
					// Draw it thrice.
					out.setRGB(x+out.getWidth()/2, y, valR);
					out.setRGB(x, y+out.getHeight()/2, valG);
					out.setRGB(x+out.getWidth()/2, y+out.getHeight()/2, valB);
				}
			}
		}
		
		return out;
	}
	
	public void SaveImage()
	{
		String sSize=ImageSaveSize.getText();
		int iSize;
		try
		{
			// Text that is not a number is treated as zero, so it falls into the same rejection
			// below.
			iSize = Integer.parseInt(sSize);
		}
		catch (NumberFormatException e)
		{
			// Pretend it was a zero, which is invalid anyway.
			iSize = 0;
		}
		
		if (iSize<=0)
		{
			JOptionPane.showMessageDialog(this, "Exported image size should be a positive integer.");
			return;
		}
		
		// Ask for confirmation if it's bigger than 5000 pixels
		if (iSize>5000)
		{
			// Renders above 5000 pixels a side go ahead only on an explicit Yes; closing the
			// dialog also cancels.
			int result = JOptionPane.showConfirmDialog(this, "That's a pretty big render size you've specified there.\nYou sure?","Correct Parameter?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
			if (result!=JOptionPane.YES_OPTION)
			{
				return;
			}
		}
		
		// Prompt for the file
		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showSaveDialog(this);
		if (fileChooserResult == JFileChooser.APPROVE_OPTION)
		{
			File outFile = fileChooser.getSelectedFile();
			// The extension check ignores case, so "a.PNG" and "a.png" are kept as they are, while
			// "a" becomes "a.png".
			if (!outFile.getName().toUpperCase().endsWith(".PNG"))
				outFile=new File(outFile.toString()+".png");
			
			// Render it at the requested size, then apply the display filter.
			BufferedImage tmpImage=((TextureGenProblemForm)BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, iSize);
			// The render is done fresh at the requested size rather than scaled from
			// BiggerSourceImage, and then filtered with whatever render mode is selected at that
			// moment.
			BufferedImage outImage=FilterImage(tmpImage);
			
			// Save the image
			try
			{
				ImageIO.write(outImage, "PNG", outFile);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Image could not be saved:\n" + e.getMessage());
				return;
			}
			
			// Notify user
			JOptionPane.showMessageDialog(this, "Image saved.");
		}
		else
		{
			// Cancelled!
			return;
		}
	}
	
	/**
	 * Writes each tree as indented text: a header line, then one line per node with one tab per
	 * depth level, then a blank line.
	 */
	public void SaveTreesTabbed()
	{
		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showSaveDialog(this);
		if (fileChooserResult != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File outFile = fileChooser.getSelectedFile();
		if (!outFile.getName().toUpperCase().endsWith(".TXT"))
			outFile=new File(outFile.toString()+".txt");
		
		// Create the writer
		PrintWriter writer;
		try
		{
			// Creates the file, or truncates it if it already exists.
			writer = new PrintWriter(outFile);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Tree could not be saved:\n" + e.getMessage());
			return;
		}
		
		for (int treeNum = 0; treeNum < BoundIndividual.trees.length; treeNum++)
		{
			String chan="?";
			if (BoundIndividual.trees.length==3)
				chan=ChannelNames[treeNum];
			// When there are not exactly three trees, chan stays "?" and the header reads
			// "Channel[?]".
			writer.append(String.format("Channel[%s] %n", chan));
			GPTree tree = BoundIndividual.trees[treeNum];
			// The root node gets one tab, so the header is the only line in a block with no
			// indent.
			printGPNodeWithChildren(writer, tree.child, 1);
			writer.append(String.format("%n"));
		}
		
		// Save and cleanup
		writer.flush();
		writer.close();
		JOptionPane.showMessageDialog(this, "Tree saved.");
	}
	
	/**
	 * Saves the individual in the binary form written by writeIndividual; LoadTreesObject reads it
	 * back with readIndividual.
	 */
	public void SaveTreesObject()
	{
		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showSaveDialog(this);
		if (fileChooserResult != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File outFile = fileChooser.getSelectedFile();
		if (!outFile.getName().toUpperCase().endsWith(".IND"))
			outFile=new File(outFile.toString()+".ind");
		
		// Create the file 
		try (OutputStream outStream = new FileOutputStream(outFile))
		{
			DataOutputStream dataOutput = new DataOutputStream(outStream);
			BoundIndividual.writeIndividual(BoundState, dataOutput);
			// try-with-resources closes the file stream after this flush, even when
			// writeIndividual throws.
			outStream.flush();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Tree could not be saved:\n" + e.getMessage());
			return;
		}
		JOptionPane.showMessageDialog(this, "Tree saved.");
	}
	
	/**
	 * Overwrites BoundIndividual in place from the file, so any other holder of that object sees
	 * the loaded trees too.
	 */
	public void LoadTreesObject()
	{
		JFileChooser fileChooser = new JFileChooser();
		int fileChooserResult = fileChooser.showOpenDialog(this);
		if (fileChooserResult != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File inFile = fileChooser.getSelectedFile();
		
		// Read it! :D
		try (InputStream inStream = new FileInputStream(inFile))
		{
			DataInputStream dataInput = new DataInputStream(inStream);
			BoundIndividual.readIndividual(BoundState, dataInput);
			// Also refreshes the individual's stored Rendering at
			// TextureGenProblem.Default_Image_Size, separate from the window's own ImageSize
			// render.
			BoundIndividual.Rendering = ((TextureGenProblemForm)BoundState.evaluator.p_problem).RenderImage(BoundState, BoundIndividual, 0, 0, TextureGenProblem.Default_Image_Size);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// A read failure only prints the stack trace; Refresh is skipped, so the window keeps
			// its previous image and tree view.
			return;
		}
		
		JOptionPane.showMessageDialog(this, "Tree loaded; refreshing...");
		// Refresh re-renders the image and rebinds the tree view and analytics for the newly read
		// trees.
		Refresh();
		JOptionPane.showMessageDialog(this, "Tree rendered.");
	}
	/**
	 * Pre-order, depth-first printing: a node's line comes before its children, each child one tab
	 * deeper. For example, a root at depth 1 with two leaf children gives one line with one tab,
	 * then two lines with two tabs each.
	 */
	private void printGPNodeWithChildren(PrintWriter writer, GPNode curNode, int tabLevel)
	{
		for(int t=0; t<tabLevel; t++)
			writer.append("\t");

		writer.append(curNode.toStringForHumans());
		writer.append(String.format("%n"));
		// Recursion stops at nodes with an empty children array.
		for(GPNode child : curNode.children)
			printGPNodeWithChildren(writer, child, tabLevel+1);
	}
	
	/**
	 * Builds a minimal evolution state by hand so the window can be opened without running an
	 * evolution: three one-node trees, one population slot array, a breeding pipeline and an
	 * evaluator.
	 */
	public static void main(String[] args)
	{
		SimpleEvolutionState state=new SimpleEvolutionState();

		// resetNode below draws from state.random[0], so one generator must exist first.
		state.random=new MersenneTwisterFast[1];
		state.random[0]=new MersenneTwisterFast();
		
		TextureIndividual ind=new TextureIndividual();
		ind.trees=new GPTree[3];
		for(int i=0; i<3; i++)
			ind.trees[i]=new GPTree();
		
		ind.trees[0].child=new Func_Variable.Pos_X();
		ind.trees[1].child=new Func_Variable.Pos_Y();
		ind.trees[2].child=new Func_Ephemeral.Eph_1();
		// Gives the ephemeral constant its random value using thread 0's generator.
		ind.trees[2].child.resetNode(state, 0);
		for(int i=0; i<3; i++)
			ind.trees[i].child.children=new GPNode[0];
		
		state.population=new Population();
		state.population.subpops=new Subpopulation[1];
		state.population.subpops[0]=new Subpopulation();
		state.population.subpops[0].species=new GPSpecies();
		// All 56 slots reference the same individual object.
		state.population.subpops[0].individuals=new TextureIndividual[56];
		for(int i=0; i<state.population.subpops[0].individuals.length; i++)
			state.population.subpops[0].individuals[i]=ind;
		
		// Breeding pipe
		state.population.subpops[0].species.pipe_prototype=new MultiBreedingPipeline();
		state.population.subpops[0].species.pipe_prototype.sources=new BreedingPipeline[2];
		state.population.subpops[0].species.pipe_prototype.sources[0]=new CrossoverPipeline();
		// These probabilities are set on the MultiBreedingPipeline's two sources, crossover and
		// ERC mutation.
		state.population.subpops[0].species.pipe_prototype.sources[0].probability=0.9;
		state.population.subpops[0].species.pipe_prototype.sources[1]=new MutateERCPipeline();
		state.population.subpops[0].species.pipe_prototype.sources[1].probability=1;
				
		// Other important bits
		state.breeder=new SimpleBreeder();
		((SimpleBreeder)state.breeder).elite=new int[state.population.subpops.length];
		
		state.evaluator=new TextureGenEvaluator();
		
		state.evaluator.p_problem=new EAS_UserFit();
		
		// MultiData source
		((GPProblem)state.evaluator.p_problem).input=new MultiData();
		// This call binds and renders before the frame is shown.
		TextureWindowDetailWindow wind = TextureWindowDetailWindow.GetWindow(ind,state);
		wind.setVisible(true);
	}
}
