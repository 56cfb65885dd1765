package TextureGen;

/**
 * No fields or methods yet; nothing in these files refers to it.
 */
public class TextureWindowDetailFitnessComponent {}
