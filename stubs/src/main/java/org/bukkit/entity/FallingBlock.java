// Stand-in for Bukkit's FallingBlock: it disappears when it lands.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {

    private final BlockData blockData;
    private boolean dropItem = true;
    private boolean hurtEntities;
    private boolean cancelDrop;

    public FallingBlock(Location location, BlockData blockData) {
        super(location);
        this.blockData = blockData;
    }

    public BlockData getBlockData() {
        return blockData;
    }

    public void setDropItem(boolean dropItem) {
        this.dropItem = dropItem;
    }

    public void setHurtEntities(boolean hurtEntities) {
        this.hurtEntities = hurtEntities;
    }

    public void setCancelDrop(boolean cancelDrop) {
        this.cancelDrop = cancelDrop;
    }

    @Override
    protected void landed() {
        // Landing only removes it, while in Bukkit a landed falling block becomes a placed block.
        remove();
    }

    @Override
    public String toString() {
        return blockData.getMaterial().toString();
    }
}
