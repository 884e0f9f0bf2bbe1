// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.networking.storage;

import appeng.api.storage.MEStorage;

public interface IStorageService {
    MEStorage getInventory();
}
