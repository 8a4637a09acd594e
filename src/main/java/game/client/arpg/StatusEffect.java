package game.client.arpg;

// The element type of the player's buff, debuff and aura slots.
public final class StatusEffect {
}
