// Stand-in for Forge 1.20.1 (not served here).
package net.minecraftforge.client.settings;

public enum KeyModifier { CONTROL, SHIFT, ALT, NONE }
