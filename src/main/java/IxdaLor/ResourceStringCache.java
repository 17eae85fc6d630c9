/*
 * Holds a process-wide singleton, created lazily through InstanceHolder, with maps from registered
 * objects to ObjectRecord entries, from strings to strings, and between int ids. register stores a
 * fresh record with an empty name array for an object, replacing any earlier record. The static
 * copyStringBlock works apart from the singleton: it uses reflection to copy one entry of an
 * AssetManager's string block array to another index.
 */
package IxdaLor;

import android.content.res.AssetManager;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

public class ResourceStringCache {
    private static final String logTag = ResourceStringCache.class.getSimpleName();

    public Map<Object, ObjectRecord> objectRecords = new ArrayMap<>(); 
    public Map<String, String> stringMap = new ArrayMap<>();
    public SparseIntArray idMapping = new SparseIntArray();

    private ResourceStringCache() {
    }

    public static ResourceStringCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    // Copies the AssetManager string block at index input2 (1-based) to index input3, growing the array if needed.
    public static boolean copyStringBlock(Object input1, int input2, int input3) {
        boolean isAssetManager = input1 instanceof AssetManager;
        try {
            if (isAssetManager) {
                // ensureStringBlocks is invoked first so that mStringBlocks is filled before it is
                // read. Any exception along the way, including one from a method that cannot be
                // found, ends in false.
                Method ensureStringBlocksMethod = ReflectMethods.findMethod(input1.getClass(), "ensureStringBlocks");
                if (ensureStringBlocksMethod != null && !ensureStringBlocksMethod.isAccessible()) {
                    ensureStringBlocksMethod.setAccessible(true);
                }

                ensureStringBlocksMethod.invoke(input1);

                Object stringBlocksArray = FieldAccessor.readField(input1, "mStringBlocks");

                if (stringBlocksArray != null && stringBlocksArray.getClass().isArray()) {
                    Object[] objArray = (Object[]) stringBlocksArray;

                    // Both indices are 1-based. Example: with 3 blocks, (2, 5) grows the array to
                    // 5, puts block 2 in slot 5 and leaves slot 4 null, while (0, 1) and (4, 1)
                    // return false.
                    if (input2 > 0 && input2 <= objArray.length) {
                        Object sourceBlock = objArray[input2 - 1];

                        if (input3 > 0 && input3 <= objArray.length) {
                            objArray[input3 - 1] = sourceBlock;
                            return true;
                        } else if (input3 > objArray.length) {
                            Object[] newArray = Arrays.copyOf(objArray, input3);
                            newArray[input3 - 1] = sourceBlock;

                            FieldAccessor.writeField(input1, "mStringBlocks", newArray);
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return false;
    }

    public final void register(Object key) {
        ObjectRecord objectRecord = new ObjectRecord();
        objectRecord.target = key;
        objectRecord.names = new SparseArray(3);
        
        // Removing before putting makes the stored key the object just passed in, rather than an
        // earlier equal key that put would otherwise keep.
        this.objectRecords.remove(objectRecord.target);
        this.objectRecords.put(objectRecord.target, objectRecord);
    }

    final static class InstanceHolder {
        private static final ResourceStringCache INSTANCE = new ResourceStringCache();
    }

    public final static class ObjectRecord {
        Object target;
        public SparseArray<String> names = new SparseArray();

        private ObjectRecord() {
        }
    }
}
