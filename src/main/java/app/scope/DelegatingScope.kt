/*
 * Forwards every MemberScope lookup to the scope returned by getDelegate, which is asked afresh on
 * each call rather than stored. Subclasses pick the delegate and may still override the variable,
 * function and descriptor lookups, while the name-set and classifier lookups are final.
 */
package app.scope

import kotlin.reflect.jvm.internal.impl.incremental.components.LookupLocation
import kotlin.reflect.jvm.internal.impl.descriptors.ClassifierDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * Delegates all calls to another MemberScope.
 */
abstract class DelegatingScope : MemberScope {

    /**
     * Queried on every forwarded call, so the returned scope can differ between calls.
     */
    abstract fun getDelegate(): MemberScope

    /**
     * Follows nested DelegatingScope delegates until reaching one that does not delegate; e.g. A
     * delegating to B delegating to plain scope C returns C. The chain must end in a
     * non-delegating scope for the recursion to stop.
     */
    fun unwrap(): MemberScope {
        val delegate = getDelegate()
        if (delegate is DelegatingScope) {
            return delegate.unwrap()
        }
        return delegate
    }

    final override fun getFunctionNames(): Set<Name> = getDelegate().getFunctionNames()

    override fun getContributedVariables(name: Name, location: LookupLocation): Collection<PropertyDescriptor> =
            getDelegate().getContributedVariables(name, location)

    final override fun getVariableNames(): Set<Name> = getDelegate().getVariableNames()

    override fun getContributedFunctions(name: Name, location: LookupLocation): Collection<SimpleFunctionDescriptor> =
            getDelegate().getContributedFunctions(name, location)

    final override fun getContributedClassifier(name: Name, location: LookupLocation): ClassifierDescriptor? =
            getDelegate().getContributedClassifier(name, location)

    final override fun getClassifierNames(): Set<Name>? = getDelegate().getClassifierNames()

    override fun getContributedDescriptors(kindFilter: DescriptorKindFilter, nameFilter: (Name) -> Boolean): Collection<DeclarationDescriptor> =
            getDelegate().getContributedDescriptors(kindFilter, nameFilter)
}
