public class Wire
{
	private static final byte CAPACITY=20;

	private Engine engine;

	public int path[];
	public int sections[],length[];
	public int dx[],dy[],numSections;
	private Entity forwards[]=new Entity[CAPACITY];
	private Entity backwards[]=new Entity[CAPACITY];
	private int fEnd,bEnd,numEntities;

	public Wire(int path[],Engine engine)
	{
		this.path=path;

		// Multiply the co-ordinates by eight
		for(int a=0;a<path.length;a++)
		{
			// The caller's array is scaled in place, so the wire keeps a reference to the same
			// array.
			path[a]<<=3;
		}

		this.engine=engine;

		// Calculate the wire's profile. Currently, it simply
		// calculates simple horizontal or vertical distances
		numSections=(path.length>>1)-1;
		sections=new int[numSections];
		length=new int[numSections];
		dx=new int[numSections];
		dy=new int[numSections];
		int directionX,directionY;

		for(int a=0,totalDistance=0,o;a<numSections;a++)
		{
			o=a<<1;

			// Determine the direction
			int xi=path[0+o];
			int yi=path[1+o];
			int xf=path[2+o];
			int yf=path[3+o];

			if(xf>xi) directionX=1;
			else if(xi>xf) directionX=-1;
			else directionX=0;

			if(yf>yi) directionY=1;
			else if(yi>yf) directionY=-1;
			else directionY=0;

			// Now store the distance
			sections[a]=(xf-xi)*directionX+(yf-yi)*directionY;

			// A running total of the section's end
			// distances is also required
			totalDistance+=sections[a];
			length[a]=totalDistance;

			// And the directions
			dx[a]=directionX;
			dy[a]=directionY;
		}
	}

	public boolean addEntity(Entity entity)
	{
		boolean found=false;
		Entity list[];
		int end;

		// Get the right list
		if(entity.direction==1)
		{
			list=forwards;
			end=fEnd;
		}
		else
		{
			list=backwards;
			end=bEnd;
		}

		// Find the first empty slot
		int a=end;

		// Free slots below the end marker are reused before the list grows.
		while(--a>=0)
		{
			if(list[a]==null)
			{
				list[a]=entity;
				found=true;
				break;
			}
		}

		// If not found, maybe there's still room at the end?
		if(!found && end<CAPACITY)
		{
			if(entity.direction==1)
			{
				list[fEnd++]=entity;
			}
			else
			{
				list[bEnd++]=entity;
			}

			found=true;
		}

		// Only entities with direction -1 are counted.
		if(found && entity.direction==-1)
		{
			numEntities++;
		}

		return found;
	}

	public void removeEntity(Entity entity)
	{
		Entity list[];
		int end;

		// Find the entity somewhere
		if(entity.direction==1)
		{
			list=forwards;
			end=fEnd;
		}
		else
		{
			list=backwards;
			end=bEnd;
		}

		// Find the slot holding it
		int a=end;

		while(--a>=0)
		{
			if(entity.equals(list[a]))
			{
				removeEntity(entity,a);
				break;
			}
		}
	}

	private void removeEntity(Entity entity,int index)
	{
		if(entity.direction==1)
		{
			// Remove the entity from the array
			forwards[index]=null;

			// If the index corresponds to the last
			// entry, then amend the end marker
			if(index==fEnd-1)
			{
				// Only the last slot shrinks the marker, so emptied slots can remain below it.
				fEnd--;
			}
		}
		else
		{
			// Same for backwards entities, only
			// decrease the number of entities
			numEntities--;

			// Same again
			backwards[index]=null;

			// Same again
			if(index==bEnd-1)
			{
				bEnd--;
			}
		}

		// Let the engine know this entity is dead
		engine.removeEntity(entity);
	}

	public void update()
	{
		int a,b;

		// Sort the lists so that the order is retained
		sort(forwards,fEnd);
		sort(backwards,bEnd);

		// Check for collisions between the two lists
		for(a=0;a<fEnd;a++)
		{
			Entity e1=forwards[a];

			if(e1==null || e1.state==Entity.STATE_KILLED)
			{
				continue;
			}

			// First do the collision check
			b=bEnd;

			while(--b>=0)
			{
				Entity e2=backwards[b];

				if(e2==null || e2.state==Entity.STATE_KILLED)
				{
					continue;
				}

				// Now the collision check itself
				if(e1.collides(e2))
				{
					// Damage the correct ones
					e1.damage(e2.power);

					// Matching colours damage e2 in return
					if(e1.color==e2.color)
					{
						if(e2.damage(e1.power))
						{
							engine.kill(e2.type);
							DeviceEx.playTune(2+e2.color,1);
						}
						else
						{
							DeviceEx.playTune(4+e2.color,1);
						}
					}
				}
			}
		}

		// Now update all the entities
		a=fEnd;

		while(--a>=0)
		{
			if(forwards[a]!=null && forwards[a].valid)
			{
				forwards[a].update();
			}
		}

		a=bEnd;

		while(--a>=0)
		{
			if(backwards[a]!=null && backwards[a].valid)
			{
				backwards[a].update();
			}
		}

		// Remove any dead entities
		a=fEnd;

		// Walking down from the end keeps indices valid while the end marker shrinks.
		while(--a>=0)
		{
			if(forwards[a]!=null && !forwards[a].valid)
			{
				removeEntity(forwards[a],a);
			}
		}

		a=bEnd;

		while(--a>=0)
		{
			if(backwards[a]==null) continue;

			if(backwards[a].state==Entity.STATE_PIN)
			{
				// A pinned entity damages the engine on every update it stays pinned.
				engine.damage(Entity.DAMAGE[backwards[a].type]);
			}

			if(!backwards[a].valid)
			{
				removeEntity(backwards[a],a);
			}
		}
	}

	/**
	 * Quick and dirty bubble sort.
	 */
	private void sort(Entity entities[],int end)
	{
		int a=0,b,c;
		boolean sorted=false;
		Entity e1,e2;

		while(!sorted && end>0)
		{
			sorted=true;

			e1=null;

			for(b=0;b<end;b++)
			{
				e2=entities[b];

				// Empty slots stay where they are, and entities swap across them using the last
				// non-empty index in a.
				if(e2==null)
				{
					continue;
				}

				if(e1!=null)
				{
					if(e2.position>e1.position)
					{
						entities[b]=e1;
						entities[a]=e2;
						sorted=false;
						e2=e1;
					}
				}

				e1=e2;
				a=b;
			}

			// Each pass settles the lowest position at the end of the range, so the next pass can
			// stop one slot earlier.
			end--;
		}
	}

	public int getNumEntities()
	{
		return numEntities;
	}
}
