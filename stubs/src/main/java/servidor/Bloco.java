// Stand-in of the server: runs the plug-in in-process on one flat world; no physics, AI or networking.
package servidor;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;

/** A position in the world; reads and writes go straight to it. */
public record Bloco(Mundo mundo, int x, int y, int z) implements Block {

    @Override
    public Location getLocation() {
        return new Location(mundo, x, y, z);
    }

    @Override
    public Material getType() {
        return mundo.dados(x, y, z).getMaterial();
    }

    @Override
    public BlockData getBlockData() {
        return mundo.dados(x, y, z).copia();
    }

    @Override
    public void setBlockData(BlockData dado, boolean fisica) {
        mundo.por(x, y, z, (Dados) dado);
    }

    @Override
    public void setType(Material tipo, boolean fisica) {
        mundo.por(x, y, z, Dados.de(tipo));
    }

    @Override
    public BlockState getState() {
        Dados dado = mundo.dados(x, y, z).copia();
        if (getType().name().endsWith("_SIGN")) {
            return new Placa(this, dado);
        }
        return (forcar, fisica) -> {
            if (!forcar && getType() != dado.getMaterial()) {
                return false;
            }
            mundo.por(x, y, z, dado);
            return true;
        };
    }
}
