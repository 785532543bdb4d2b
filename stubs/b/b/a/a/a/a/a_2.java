// Ad SDK stand-in: b_4 is the empty value set (every slot unset).
package b.b.a.a.a.a;

import com.bykv.vk.openvk.api.proto.ValueSet;

public class a_2 implements ValueSet {
    public static final ValueSet b_4 = new a_2();

    public int intValue(int key) {
        return 0;
    }

    public boolean booleanValue(int key) {
        return false;
    }

    public <T> T objectValue(int key, Class<T> type) {
        return null;
    }
}
