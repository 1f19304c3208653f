package com.google.gson.c;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type at runtime. Equality and hashing depend only on the type, so two tokens
 * for the same type compare equal.
 */
public class TypeToken<T> {
    final int hash;
    final Class<? super T> rawType;
    final Type type;

    /**
     * Used through an anonymous subclass such as new TypeToken<List<String>>(){}. The type
     * argument is read from that subclass's generic superclass.
     */
    protected TypeToken() {
        this.type = getSuperclassTypeParameter(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        // The hash is computed once, because the type is final.
        this.hash = this.type.hashCode();
    }

    TypeToken(Type paramType) {
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(paramType));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    static Type getSuperclassTypeParameter(Class<?> paramClass) {
        Type localType = paramClass.getGenericSuperclass();
        // A plain Class superclass means the subclass gave no type argument.
        if ((localType instanceof Class)) {
            throw new RuntimeException("Missing type parameter.");
        }
        return $Gson$Types.canonicalize(((ParameterizedType) localType).getActualTypeArguments()[0]);
    }

    public static <T> TypeToken<T> get(Class<T> paramClass) {
        return new TypeToken<>(paramClass);
    }

    public static TypeToken<?> get(Type paramType) {
        return new TypeToken<>(paramType);
    }

    @Override
    public final boolean equals(Object paramObject) {
        return ((paramObject instanceof TypeToken)) && ($Gson$Types.equals(this.type, ((TypeToken<?>) paramObject).type));
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.type;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.type);
    }
}
