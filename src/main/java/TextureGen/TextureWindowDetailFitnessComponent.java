package TextureGen;

/**
 * Placeholder for the detail window's Fitness tab; nothing uses it yet.
 */
public class TextureWindowDetailFitnessComponent {}
