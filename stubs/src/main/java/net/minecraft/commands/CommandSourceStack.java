// Stand-in for Minecraft 1.20.1's CommandSourceStack (the game is not served here): the client player is
// the only source.
package net.minecraft.commands;

public class CommandSourceStack {
}
