/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

/** What holds GP nodes: a node or a tree. */
public interface GPNodeParent
{
}
