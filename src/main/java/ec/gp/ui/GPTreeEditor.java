package ec.gp.ui;

import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.ui.IndividualBindable;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Allows for editing a GP Tree in a graphical hierarchal manner. 
 */

public class GPTreeEditor extends JTree implements IndividualBindable
{
	//#region Members.
	
	public 					GPIndividual  		BoundIndividual 			= null;
	/**
	 * Checkout assigns the bound individual itself rather than a copy, so edits through the
	 * working copy reach the bound individual.
	 */
	public 					GPIndividual  		BoundIndividualWorkingCopy 	= null;
	public 					String[] 			TreeNames					= null;
	public 					String 				RootName					= "GPIndividual";
	
	//#endregion
	//#region Constructor().
	
	/*  (Construction)  */
	
	public GPTreeEditor()
	{
        DefaultTreeCellRenderer renderer = new GPTreeCellRenderer();
        setCellRenderer(renderer);
         
        // The editor shares the renderer so that a cell being edited looks the same as when it is
        // displayed.
        DefaultTreeCellEditor editor = new GPTreeCellEditor(this, renderer);
        setCellEditor(editor);
        setEditable(true);
         
        //mapping "Enter" key to "startEditing" action
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        
        TreeSelectionListener tsl = new GPTreeSelectionListener();
        addTreeSelectionListener(tsl);
	}
	
	/*  (Construction)  */
	
	public GPTreeEditor(GPIndividual ind, String rootName, String[] treeNames) 
	{
		// Construct the default...
		this();
		
		// Bind to the GP individual.
		BindGPIndividual(ind, rootName, treeNames);
		
		// Refresh...
		Refresh();
	}

	//#endregion
	//#region Methods.
	
	public void Commit()
	{
		
	}
	
	/**
	 * Sets the working copy to the bound GPIndividual.
	 */
	
	public void Checkout()
	{
		BoundIndividualWorkingCopy = BoundIndividual;
	}
	
	/**
	 * Refreshes the user interface by looping through the trees of the bound individual and populating
     * UI editor controls.
	 */
	
	public void Refresh()
	{
		// Now refresh the tree...
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(RootName);
	    for (int i = 0; i < BoundIndividualWorkingCopy.trees.length; i++)
	    {
	    	// When names are missing or too few, the fallback label "Tree" is used, so several
	    	// headers may share that name.
	    	String treeName = "Tree"; if (TreeNames != null && TreeNames.length > i) { treeName = TreeNames[i]; }
	    	
	    	DefaultMutableTreeNode chanHeader = new DefaultMutableTreeNode(treeName);
	    	DefaultMutableTreeNode chanNodes  = GPNode_to_JTree(BoundIndividualWorkingCopy.trees[i].child);
	    	chanHeader.add(chanNodes);
	        root.add(chanHeader);
	    }
	    
	    // Replacing the model drops the previous expansion and selection state.
	    setModel(new DefaultTreeModel(root));
	    
	    // Expand all rows...
	    for(int i = 0; i < getRowCount(); i++)
	    {
	    	// getRowCount grows as rows expand, so the loop also reaches rows that expanding
	    	// earlier rows has revealed, opening the whole tree.
	    	expandRow(i);
	    }
	}
	
	/**
	 * Converts (recursively) a GPTree into a JTree object.
	 * @param node Node to initialize tree with.
	 * @return The converted tree-node structure relative to the primary GPNode.
	 */
	
	public static DefaultMutableTreeNode GPNode_to_JTree(GPNode node)
	{
		// The GPNode itself is kept as the user object, so the renderer can show it with
		// toStringForHumans.
		DefaultMutableTreeNode tNode = new DefaultMutableTreeNode(node);
		if (node.children != null)
		{
			for (GPNode child : node.children)
			{
				tNode.add(GPNode_to_JTree(child));
			}
			
			return tNode;
		}
		else
		{
			return tNode;
		}
	}
	
	/**
	 * Binds a GP Tree to the editor layout.
	 * @param ind GPIndividual to bind to the editor.
	 */
	
	public void BindGPIndividual(GPIndividual ind, String rootName, String[] treeNames)
	{
		BoundIndividual = ind;
		TreeNames 		= treeNames;
		// A null root name keeps the current label rather than clearing it.
		RootName		= rootName == null ? RootName : rootName;
		
		Checkout();
		Refresh();
	}
	
	//#endregion
	//#region IndividualBindable Implementation.
	
	/**
	 * Binds an individual to the editor layout.
	 * @param state State to bind to the window.
	 * @param indv Individual object to bind to the window.
	 */
	
	public void BindIndividual(EvolutionState state, Individual indv)
	{
		// Fails with a ClassCastException if the individual is not a GPIndividual.
		BindGPIndividual((GPIndividual)indv, null, null);
	}
	
	//#endregion
	//#region GPTreeCellRenderer Class.
	
	public class GPTreeCellRenderer extends DefaultTreeCellRenderer
	{
		@Override
	    public Component getTreeCellRendererComponent(
	                        JTree tree,
	                        Object value,
	                        boolean sel,
	                        boolean expanded,
	                        boolean leaf,
	                        int row,
	                        boolean hasFocus) 
		{
			Component c = super.getTreeCellRendererComponent(
                    tree, value, sel,
                    expanded, leaf, row,
                    hasFocus);
			
			// This cast holds because the default renderer returns itself as the component.
			GPTreeCellRenderer r = (GPTreeCellRenderer)c;
			
		    if (value != null && value instanceof DefaultMutableTreeNode)
		    {
		    	Object userObject = ((DefaultMutableTreeNode)value).getUserObject();
		    	
		    	if (userObject instanceof GPNode)
		    	{
		    		GPNode g = (GPNode)userObject;
		    		
		    		String display = g.toStringForHumans();
		    		r.setText(display);
		    	}
		    }
		    
		    return c;
		}
	}
	
	//#endregion
	//#region GPTreeCellEditor Class.
	
	public class GPTreeCellEditor extends DefaultTreeCellEditor 
	{
		public GPTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) 
		{
			super(tree, renderer);
		}
		
		public Object getCellEditorValue() 
		{
			String value = (String)super.getCellEditorValue();
			
			return value;
		}
		
		public boolean isCellEditable(EventObject e )
	    {
			// Perform normal editing checks...
			boolean canEdit = super.isCellEditable(e);
			if (canEdit == false) { return false; }
			
	        Object node = tree.getLastSelectedPathComponent();
	        if (node != null && node instanceof TreeNode) 
	        {
	            TreeNode treeNode = (TreeNode) node;
	            
	            // Only leaves can be edited; tree headers and function nodes are refused.
	            return treeNode.isLeaf();
	        }
	        
	        return false;
	    }
	}
	
	//#endregion
	//#region GPTreeSelectionListener Class.
	
	public class GPTreeSelectionListener implements TreeSelectionListener
	{
		public void valueChanged(TreeSelectionEvent e) 
		{
			TreePath path = e.getNewLeadSelectionPath();
			if (path == null) return;
		}
	}
	
	//#endregion
}
