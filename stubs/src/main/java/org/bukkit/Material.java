// Stand-in for the Paper API's Material: the item types that NightMarket names, and a few for players to hold.
package org.bukkit;

public enum Material {
    AIR(0),
    /**
     * Only these types exist, so valueOf throws for items Paper does have.
     */
    ARROW, BARRIER, BOOK, BOOKSHELF, CHEST, CLOCK, COMMAND_BLOCK, COMPARATOR, EMERALD, GLOWSTONE_DUST,
    GOLD_INGOT, ITEM_FRAME, LEVER, LIME_CONCRETE, NAME_TAG, NETHER_STAR, PAPER, PLAYER_HEAD, REDSTONE,
    RED_CONCRETE, SPECTRAL_ARROW, TNT,
    GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, MAGENTA_STAINED_GLASS_PANE,
    ORANGE_STAINED_GLASS_PANE, PINK_STAINED_GLASS_PANE, PURPLE_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    ENCHANTED_BOOK(1), KNOWLEDGE_BOOK(1), LAVA_BUCKET(1), WRITABLE_BOOK(1),
    DIAMOND, DIRT, EMERALD_BLOCK, GOLDEN_APPLE, IRON_INGOT, STONE, ENDER_PEARL(16),
    DIAMOND_SWORD(1), DIAMOND_PICKAXE(1), NETHERITE_SWORD(1), BOW(1), ELYTRA(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
