// Stand-in for Applied Energistics 2 (not available here): only what this mod calls.
package appeng.api.stacks;

/** Something an ME storage counts; equal keys stack together. */
public abstract class AEKey {
}
