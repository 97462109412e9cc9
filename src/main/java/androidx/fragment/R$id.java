/*
 * Holds fixed int resource identifiers for the fragment package, read as static constants.
 */
package androidx.fragment;

public final class R$id {
   public static final int fragment_container_view_tag = 2131362652;
   public static final int special_effects_controller_view_tag = 2131363649;
   public static final int visible_removing_fragment_view_tag = 2131364172;

   /**
    * Private, so the class is never instantiated.
    */
   private R$id() {
   }
}
