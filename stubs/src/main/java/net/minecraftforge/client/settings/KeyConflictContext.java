// Stand-in for Forge 1.20.1 (not served here).
package net.minecraftforge.client.settings;

public enum KeyConflictContext { UNIVERSAL, GUI, IN_GAME }
