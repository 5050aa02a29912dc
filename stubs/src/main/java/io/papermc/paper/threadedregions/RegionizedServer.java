/* Stand-in for the Folia API: its presence tells a plugin that it runs on Folia. The stand-in server
   lets plugins load it only when started with --folia. */
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
    private RegionizedServer() {}
}
