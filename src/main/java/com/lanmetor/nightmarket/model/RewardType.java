package com.lanmetor.nightmarket.model;

/**
 * Tipo de recompensa que recibe el jugador al comprar
 * una oferta del mercado.
 *
 * <p>{@code ITEM} entrega un {@link org.bukkit.inventory.ItemStack};
 * {@code COMMAND} ejecuta un comando.
 */
public enum RewardType {

    ITEM,
    COMMAND;

    /**
     * Unknown, blank or null text falls back to ITEM instead of throwing; case and spaces are
     * ignored.
     */
    public static RewardType fromString(String value) {
        if (value == null) {
            return ITEM;
        }
        try {
            return RewardType.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return ITEM;
        }
    }

    /**
     * Cycles through the values in order, wrapping from the last back to the first.
     */
    public RewardType next() {
        RewardType[] values = RewardType.values();
        return values[(this.ordinal() + 1) % values.length];
    }
}
