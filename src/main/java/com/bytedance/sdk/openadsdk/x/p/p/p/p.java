/*
 * Adapts a TTAdDislike.DislikeInteractionCallback to the Bridge interface. call() maps three
 * numeric ids to onShow, onSelected and onCancel, reading any arguments from the ValueSet by
 * index. It then passes every call to the overridable hook p. values() returns the ValueSet fixed
 * in the constructor.
 */
package com.bytedance.sdk.openadsdk.x.p.p.p;

import b.b.a.a.a.a.a_2;

import com.bykv.vk.openvk.api.proto.Bridge;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.TTAdDislike;

public class p implements Bridge {

   private final TTAdDislike.DislikeInteractionCallback callback;
   private ValueSet valueSet;

   public p(TTAdDislike.DislikeInteractionCallback callback) {
      this.callback = callback;
      this.valueSet = a_2.b_4;
   }

   @Override
   public ValueSet values() {
      return this.valueSet;
   }

   /**
    * Empty hook that runs after each dispatched call with the same arguments, including ids the
    * switch does not handle; subclasses can override it.
    */
   protected void p(int id, ValueSet values, Class type) {
   }

   @Override
   public <T> T call(int id, ValueSet values, Class<T> type) {
      // Without a callback nothing is dispatched and the hook is skipped; call returns null on
      // every path.
      if (this.callback == null) {
         return null;
      } else {
         switch(id) {
         case 244101:
            this.callback.onShow();
            break;
         case 244102:
            // Index 0 holds the position, index 1 the selected text and index 2 the enforce flag.
            int position = values.intValue(0);
            String value = values.objectValue(1, String.class);
            boolean enforce = values.booleanValue(2);
            this.callback.onSelected(position, value, enforce);
            break;
         case 244103:
            this.callback.onCancel();
         }

         this.p(id, values, type);
         return null;
      }
   }
}
