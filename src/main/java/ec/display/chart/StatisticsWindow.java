package ec.display.chart;

import ec.EvolutionState;
import ec.Statistics;
import ec.ui.EvolutionStateBindable;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jfree.chart.ChartPanel;

/**
 * This class acts as a frame container for displaying statistics during evolution.
 */

public class StatisticsWindow extends JFrame implements EvolutionStateBindable
{
    //#region Members
    
    private static StatisticsWindow _Instance = null;
    
    /**
     * Holds one ChartPanel per chartable statistic after Refresh; until then it shows only the
     * "Preparing Statistics" label.
     */
    public JPanel 						ItemPanel;
    /**
     * Stays null until BindEvolutionState runs, and Refresh does nothing while it is null or
     * empty.
     */
    public List<ChartableStatistics> 	ChartStats;
    
    
    protected EvolutionState            BoundState;
    
    //#endregion
    //#region Constructor().
    
    /**
     * Gets the singleton instance of this statistics window, creating it on first use.
     * @return Instance of the window.
     */
    
    public static StatisticsWindow Instance()
    {
        // The null check and assignment are not synchronized, so calls are expected to come from
        // one thread at a time; two racing first calls could each build a window.
        if (_Instance == null)
        {
            //--------------------------------------------------------------------------------------------------
            //   Create the singleton instance.
            //--------------------------------------------------------------------------------------------------
            
            _Instance = new StatisticsWindow();
        }
        
        return _Instance;
    }
    
    /**
     * Creates a new statistics window.
     */
    private StatisticsWindow()
    {
        // The window is laid out before the look-and-feel is set, so components made here keep the
        // look-and-feel that was active when they were created.
        SetupWindow();
        
        try
        {
           //--------------------------------------------------------------------------------------------------
           //   Use the system look-and-feel.
           //--------------------------------------------------------------------------------------------------
           
           UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex)
        {
           // A look-and-feel failure is printed but not rethrown, so the window is still built
           // with the default look-and-feel.
           ex.printStackTrace();
        }
    }
    
    //#endregion
    //#region Methods
    
    /**
     * Setup the basic settings of the window panel, implicitly called on creation.
     */
    
    protected void SetupWindow()
    {
    	//--------------------------------------------------------------------------------------------------
        //   Default window parameters.
        //--------------------------------------------------------------------------------------------------
        
        setSize(800, 600);
        // Closing only hides the frame, so the singleton can be shown again with its charts
        // intact.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        
        //--------------------------------------------------------------------------------------------------
        //   Main layout.
        //--------------------------------------------------------------------------------------------------
        
        getContentPane().setLayout(new GridBagLayout());
        
        //--------------------------------------------------------------------------------------------------
        //   Look-and-Feel.
        //--------------------------------------------------------------------------------------------------
        
        //--------------------------------------------------------------------------------------------------
        //   - Backgrounds.
        //--------------------------------------------------------------------------------------------------
        
        getContentPane().setBackground(Color.BLACK);
        setTitle("Statistics");
        
        //--------------------------------------------------------------------------------------------------
        //   Setup the statistics item panel.
        //--------------------------------------------------------------------------------------------------
        
        SetupItemPanel();
    }
    
    /**
     * Setups the evolution statistic item panel for adding statistics items.
     */
    
    public void SetupItemPanel()
    {
    	//--------------------------------------------------------------------------------------------------
        //   Create and add the series statistics item panel.
        //--------------------------------------------------------------------------------------------------
        
        JPanel p = ItemPanel = new JPanel();
	    	p.setBackground(Color.BLACK);
	    	getContentPane().add(p);
		
		//--------------------------------------------------------------------------------------------------
		//   Add a preparing statistics label.
		//--------------------------------------------------------------------------------------------------
		
		JLabel l = new JLabel("Preparing Statistics ...");
			l.setBackground(Color.BLACK);
			l.setForeground(Color.WHITE);
			p.add(l);
    }
    
    //#endregion
    //#region EvolutionStateBindable Implementation.
    
    /**
     * Binds an EvolutionState object to this window by hooking into its ChartStatistics
     * structures.
     * @param state State to bind to the window.
     */
    
    public void BindEvolutionState(EvolutionState state)
    {
        BoundState = state;
        ChartStats = new ArrayList<ChartableStatistics>();
        // The list is rebuilt from scratch on every bind, so statistics from a previously bound
        // state are dropped; state must not be null here.
        GetAllChartStats(ChartStats, state.statistics);
    }
    
    /**
     * Refreshes the user interface by adding a chart panel for every chartable statistics
     * object of the bound evolution state.
     */
    
    public void Refresh()
    {
        // Returning early keeps the placeholder label until something chartable has been found.
        if (BoundState == null || ChartStats == null || ChartStats.isEmpty() == true) { return; }
        
        //--------------------------------------------------------------------------------------------------
        //   Clear the statistics item panel components.
        //--------------------------------------------------------------------------------------------------
        
        ItemPanel.removeAll();
        
        //--------------------------------------------------------------------------------------------------
        //   Get the statistics item panel ready again.
        //--------------------------------------------------------------------------------------------------
        
        for(ChartableStatistics chartstat : ChartStats)
        {
        	// A new chart is built for each statistic on every refresh, so the cost grows with the
        	// number of chartable statistics.
        	ItemPanel.add(new ChartPanel(chartstat.makeChart()));
        }
		
		//--------------------------------------------------------------------------------------------------
		//   Apply graphical settings.
		//--------------------------------------------------------------------------------------------------
		
        revalidate();
        // revalidate is needed after removeAll and add so the new panels are laid out before they
        // are painted.
        repaint();      
    }
    
    //#endregion
    
    /**
     * Recursively collects all chartable statistics in the statistics tree.
     */
    private void GetAllChartStats(List<ChartableStatistics> statlist, Statistics stat)
    {
    	// A null child in the tree is skipped rather than failing the whole walk.
    	if (stat == null)
    		return;
    	
    	if (stat instanceof ChartableStatistics)
    	{
    		ChartableStatistics chartstat = (ChartableStatistics) stat;
    		statlist.add(chartstat);
    	}
    	
    	// Depth-first and pre-order: a parent's chart comes before those of its children, in the
    	// order of the children array.
    	for(int i = 0; i < stat.children.length; i++)
    	{
    		GetAllChartStats(statlist, stat.children[i]);
    	}
    }
}
