package swing.component;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Strom s rozbalenim celej vetvy.
 */
public class TngTree extends JTree
{
  public TngTree()
  {
    super((TreeModel)null);
  }

  /** Cesta ku korenu, null pre prazdny strom. */
  public TreePath getTreePathRoot()
  {
    Object root = getModel() == null ? null : getModel().getRoot();
    return (root == null) ? null : new TreePath(root);
  }

  public void expandAll()
  {
    TreePath root = getTreePathRoot();
    if (root != null)
      expandAll(root);
  }

  /** Rozbali uzol cesty a vsetky uzly pod nim. */
  public void expandAll(TreePath path)
  {
    if (path == null)
      return;
    Object node = path.getLastPathComponent();
    TreeModel model = getModel();
    for (int i = 0; i < model.getChildCount(node); i++)
    {
      Object child = model.getChild(node, i);
      if (!model.isLeaf(child))
        expandAll(path.pathByAddingChild(child));
    }
    expandPath(path);
  }
}
